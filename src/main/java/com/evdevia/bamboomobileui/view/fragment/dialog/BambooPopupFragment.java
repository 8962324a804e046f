/*
 * Shows a web page in a dialog popup, driven by a string map assigned to navItem before the views
 * are bound. Once views exist, afterViews wires up scroll reporting and link handling, styles the
 * close button, then loads the map's "value" URL when its "type" is "webview" or "safariUrl".
 * Scrolling is reported as a percentage to an optional listener, and the close button dismisses
 * the dialog.
 */
package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.ObservableWebView;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;

@EFragment(value = R.layout.fragment_bamboo_popup)
public class BambooPopupFragment extends BambooDialogFragment implements ObservableWebView.OnScrollChangeListener {
    @ViewById
    ObservableWebView bamboo_popup_web_view;
    @ViewById
    ImageView bamboo_popup_close;
    @Bean
    BambooUiUtils bambooUiUtils;
    /**
     * Receives the scroll percentage; when null, scroll events are dropped.
     */
    public BambooVodFragment.OnScrollListener onScrollListener;
    /**
     * Read only once, from afterViews, so it must be set before the views are bound; keys used are
     * "type", "displayMode", "shouldhandlefontsize" and "value".
     */
    public HashMap<String, String> navItem;

    @Override
    @AfterViews
    public void afterViews() {
        super.afterViews();
        bamboo_popup_web_view.setOnScrollChangeListener(this);

        // Makes tapped links load inside this same view instead of leaving the popup.
        bamboo_popup_web_view.setWebViewClient(new WebViewClient());
        bamboo_popup_close.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        bamboo_popup_close.setBackground(getResources().getDrawable(R.drawable.drawable_circular_sem_transparent_black));
        loadNavItem();
    }

    private void loadNavItem() {
        try {
            if (navItem != null && navItem.get("type") != null) {
                String type = navItem.get("type");
                // A missing or null "type" value is skipped, so nothing is shown.
                switch (type) {
                    case "webview":
                    case "safariUrl":
                        WebSettings settings = bamboo_popup_web_view.getSettings();
                        // A missing "displayMode" keeps the default layout and the URL still
                        // loads.
                        if ("half".equalsIgnoreCase(navItem.get("displayMode"))) {
                            int height = BambooUiUtils.getScreenHeight();
                            // For a 1920 px screen this gives (int) (1920 / 1.7) = 1129 px of
                            // height.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    (int) (height / 1.7));
                            bamboo_popup_web_view.setLayoutParams(params);
                        }
                        settings.setJavaScriptEnabled(true);
                        // On TV screens the page is fitted to the view width, and the font size is
                        // overridden only when the "shouldhandlefontsize" key is present, whatever
                        // its value.
                        if (pvpHelper.isTvScreen()) {
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            if (navItem.containsKey("shouldhandlefontsize")) {
                                settings.setDefaultFontSize((int) getResources().getDimension(R.dimen.popupfragment_fontsize));
                            }
                        }
                        bamboo_popup_web_view.loadUrl(navItem.get("value"));
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure here is logged rather than crashing the fragment.
            Log.e("BambooPopupFragment", "Failed to load nav item", e);
        }
    }

    /**
     * Null or empty URLs are ignored; unlike loadNavItem, this sets a wide viewport on every
     * screen and leaves the layout height unchanged.
     */
    void openUrl(String url) {
        if (url != null && url.length() > 0) {
            WebSettings settings = bamboo_popup_web_view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            bamboo_popup_web_view.loadUrl(url);
        }
    }

    @Click
    void bamboo_popup_close() {
        dismiss();
    }

    @Override
    public void onScrollChange(WebView webView, int l, int t, int oldl, int oldt) {

        // Scroll position as a percentage of the scrollable content height
        try {
            // The content height is scaled by density to get pixels, minus the view height. With
            // density 2, content height 1000 and view height 800, the scrollable range is 1200 px,
            // so t = 600 gives 50.
            int delta = (int) ((float) t / ((int) (getResources().getDisplayMetrics().density
                    * bamboo_popup_web_view.getContentHeight() - bamboo_popup_web_view.getHeight())) * 100);
            if (onScrollListener != null) {
                // The second argument is always 0 here.
                onScrollListener.onScroll(delta,0);
            }
        } catch (Exception e) {
        }
    }

    class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(String.valueOf(request.getUrl()));
            // Returning true tells the WebView the load was handled, since it was already started
            // on the line above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }
}
