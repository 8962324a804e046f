package com.evdevia.bamboomobileui.view.draggableview.transformer;

import android.view.View;

/**
 * A transformer that changes the dragged view's layout size.
 */
public class ResizeTransformer extends Transformer {

    public ResizeTransformer(View view, View originalView) {
        super(view, originalView);
    }
}
