/*
 * Extends WebView only to pass onScrollChanged on to a single listener. Setting a new listener
 * replaces the old one, and setting null stops the calls. l and t are the new horizontal and
 * vertical scroll offsets, and oldl and oldt the previous ones, all passed on unchanged.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that tells a listener each time its content scrolls.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener onScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView's own handling runs first; the listener hears about the scroll after it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
