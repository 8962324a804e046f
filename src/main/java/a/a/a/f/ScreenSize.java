/*
 * Reads the pixel width and height from the system resources' display metrics, fresh on each call.
 */
package a.a.a.f;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public class ScreenSize {

    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
