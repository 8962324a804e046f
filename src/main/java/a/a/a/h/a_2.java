package a.a.a.h;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad player's view inside SdkMonView.
 */
public class a_2 extends FrameLayout {

    public a_2(Context context) {
        super(context);
    }
}
