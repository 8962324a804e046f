/*
 * Keeps the full string in content and rebuilds the displayed text in render whenever the content,
 * limit, link colour or expanded state changes. render shows the text unchanged when no limit is
 * set or the text fits. Otherwise it appends a localized link span, and tapping that span flips
 * expanded and renders again. The linkClicked flag, set by the span and cleared by the view's
 * click listener, separates link taps from plain text taps.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

/**
 * A text that shows at most textMaxLength characters followed by a "view more" link; the link
 * expands the whole text (then "view less" collapses it). Taps on the link go to
 * onViewMoreClicked, other taps to onTextClicked, long taps to onTextLongClicked.
 */
public class ViewMoreTextView extends AppCompatTextView {

    /**
     * Never null, because setContent turns null into an empty string.
     */
    private String content = "";
    /**
     * Zero or less means no limit, so no link is shown.
     */
    private int textMaxLength = 0;
    /**
     * A resolved colour value, not a resource id; it starts as the text colour at construction.
     */
    private int seeMoreTextColor;
    private boolean expanded = false;
    private boolean linkClicked = false;
    private ViewMoreTextClickedListener listener;
    private final PvpLocalizationHelper localizationHelper;

    public ViewMoreTextView(Context context) {
        this(context, null);
    }

    public ViewMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context);
        seeMoreTextColor = getCurrentTextColor();
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnClickListener(v -> {
            // the link's click comes first; the view's own click that follows it is not a text tap
            if (linkClicked) {
                linkClicked = false;
            } else if (listener != null) {
                listener.onTextClicked();
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onTextLongClicked();
            }
            // Reports the long tap as handled only when a listener took it, leaving it to the
            // default handling otherwise.
            return listener != null;
        });
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        render();
    }

    public void setTextMaxLength(int textMaxLength) {
        this.textMaxLength = textMaxLength;
        render();
    }

    /**
     * @param colorRes a colour resource for the "view more" link
     */
    public void setSeeMoreTextColor(int colorRes) {
        // The resource id is turned into a colour here, so updateDrawState can use it directly.
        this.seeMoreTextColor = ContextCompat.getColor(getContext(), colorRes);
        render();
    }

    public void expandText(boolean expand) {
        this.expanded = expand;
        render();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOnTextClicked(ViewMoreTextClickedListener listener) {
        this.listener = listener;
    }

    private void render() {
        // Example: with textMaxLength 100, a 90-character text is shown as is; a 120-character one
        // becomes its first 100 characters plus "... " and the link, or all 120 plus a space and
        // the link when expanded.
        if (textMaxLength <= 0 || content.length() <= textMaxLength) {
            setText(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                expanded ? content + " " : content.substring(0, textMaxLength) + "... ");
        // The link span starts after the separator, so the dots and the space are not tappable.
        int linkStart = text.length();
        // The "view less" or "view more" resource string is passed through localizationHelper
        // before it is shown.
        text.append(localizationHelper.localizedString(getContext().getString(expanded ? R.string.view_less : R.string.view_more)));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                linkClicked = true;
                // Flips the state and renders first, so the new text and link label are shown
                // before the listener is told.
                expanded = !expanded;
                render();
                if (listener != null) {
                    listener.onViewMoreClicked();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(seeMoreTextColor);
                // The link keeps the chosen colour and has no underline.
                paint.setUnderlineText(false);
            }
        }, linkStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
