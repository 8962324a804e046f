package a.a.a.f;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public class b {

    public static int b() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int a() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
