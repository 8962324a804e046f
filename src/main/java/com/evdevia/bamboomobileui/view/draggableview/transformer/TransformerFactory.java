/*
 * Returns a ResizeTransformer when isResize is true and a ScaleTransformer otherwise, each built
 * from both given views.
 */
package com.evdevia.bamboomobileui.view.draggableview.transformer;

import android.view.View;

public class TransformerFactory {

    public Transformer getTransformer(boolean isResize, View contentView, View landscapeView) {
        return isResize ? new ResizeTransformer(contentView, landscapeView) : new ScaleTransformer(contentView, landscapeView);
    }
}
