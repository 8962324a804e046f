package com.syritia.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syritia.adplayer.placements.AdPlayerPlacementView;

import org.robolectric.shadows.ShadowWebView;

/**
 * The player page in a placement, as Robolectric's WebView keeps it: the page runs no script, so
 * tests play its part through the bridges it registered and read what the SDK loaded into it.
 */
final class PlayerPage {
    private PlayerPage() {
    }

    static ShadowWebView of(AdPlayerPlacementView placement) throws InterruptedException {
        Await.until("the player in its placement", () -> find(placement) != null);
        return shadowOf(find(placement));
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
