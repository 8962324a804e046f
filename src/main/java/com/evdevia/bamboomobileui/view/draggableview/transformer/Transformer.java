package com.evdevia.bamboomobileui.view.draggableview.transformer;

import android.view.View;

/**
 * Moves a draggable view (the content view) relative to the view it docks on (the landscape
 * view); TransformerFactory picks the kind.
 */
public abstract class Transformer {

    protected final View view;
    protected final View originalView;

    public Transformer(View view, View originalView) {
        this.view = view;
        this.originalView = originalView;
    }
}
