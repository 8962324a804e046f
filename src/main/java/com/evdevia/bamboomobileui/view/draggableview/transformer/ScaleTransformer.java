package com.evdevia.bamboomobileui.view.draggableview.transformer;

import android.view.View;

/**
 * A transformer that scales the dragged view.
 */
public class ScaleTransformer extends Transformer {

    public ScaleTransformer(View view, View originalView) {
        super(view, originalView);
    }
}
