package com.syritia.example;

import com.syritia.adplayer.player.web.NativeJsBridge;
import com.syritia.adplayer.player.web.PlayerWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/**
 * Job 23: an ad the player page plays natively goes through the native bridge to IMA, and IMA's
 * error comes back to the page's event dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void imasErrorReachesThePage() throws Exception {
        SdkServer.start();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().visible().get();
        ShadowWebView page = PlayerPage.of(host.placement);
        NativeJsBridge nativeAds = (NativeJsBridge) page.getJavascriptInterface(PlayerWebView.NATIVE_BRIDGE);

        // no IMA script runs in Robolectric's WebView, so no VAST is fetched: an empty ad tag is one
        // that IMA turns down itself (1101)
        nativeAds.initAd("ad-1", "GAM", "{\"tagUrl\":\"\"}");
        Await.until("AdError on the page", () -> String.valueOf(page.getLastLoadedUrl())
                .startsWith("javascript:window.eventDispatcher.dispatch(\"ad-1\", \"AdError\""));
    }
}
