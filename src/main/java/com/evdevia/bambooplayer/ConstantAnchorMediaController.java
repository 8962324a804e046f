package com.evdevia.bambooplayer;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * A MediaController that stays anchored to the view it was built with: a later setAnchorView
 * (which VideoView makes on attaching it) does not move it.
 */
public class ConstantAnchorMediaController extends MediaController {

    public ConstantAnchorMediaController(Context context, View anchor) {
        super(context);
        super.setAnchorView(anchor);
    }

    @Override
    public void setAnchorView(View view) {
    }
}
