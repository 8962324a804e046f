package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The loading indicator of the gallery's bottom (radio) player: shown while a stream starts.
 */
public class RipplePulseLayout extends RelativeLayout {

    public RipplePulseLayout(Context context) {
        super(context);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
