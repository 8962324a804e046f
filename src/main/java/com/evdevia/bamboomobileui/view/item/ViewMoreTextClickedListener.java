package com.evdevia.bamboomobileui.view.item;

/**
 * Callbacks for a view-more action and for a click or long click on the text.
 */
public interface ViewMoreTextClickedListener {
    void onViewMoreClicked();

    void onTextClicked();

    void onTextLongClicked();
}
