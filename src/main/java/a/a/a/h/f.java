package a.a.a.h;

import ai.vfr.monetizationsdk.vastconf.VastConfJson;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's ad video player on SdkMonView's player view. Each play cycle (c) asks its parsers
 * (a_3) for ads. Ad playback itself is not part of this build: a VAST a parser hands over is not
 * played, so the view stays hidden and no impression is counted.
 */
public class f {
    public final List<a.a.a.f.c> a_3 = new ArrayList<>();
    private a_2 view;

    public f(a_2 view, VastConfJson conf) {
        this.view = view;
    }

    /** Moves the player onto another view (the app changed its SdkMonView). */
    public void a(a_2 view) {
        this.view = view;
    }

    public void c() {
        for (a.a.a.f.c parser : a_3) {
            parser.b();
        }
    }

    /** Stops: nothing is shown. */
    public void g() {
        view.setVisibility(View.GONE);
    }

    /** Pauses the flow-mode cycle, which stops it the same way. */
    public void d() {
        g();
    }

    /** A filled VAST for a tag; not played. */
    public void a(String tagId, String vast) {
    }
}
