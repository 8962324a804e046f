// Stand-in for androidx.percentlayout:percentlayout (PercentLayoutHelper), which no registry serves: a child's
// size as a fraction of its parent's (app:layout_widthPercent, app:layout_heightPercent) and its aspect ratio
// (app:layout_aspectRatio, width / height), as fraction attributes ("80%"); the attributes are declared in
// src/main/res/values/stubs.xml.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evdevia.bamboomobileui.R;

public class PercentLayoutHelper {

    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        info.widthPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        info.heightPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        info.aspectRatio = array.getFraction(R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
        array.recycle();
        return info;
    }

    public static class PercentLayoutInfo {
        /** Fractions of the parent's size (0.8 for 80%); negative when not set. */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        /** Width divided by height; negative when not set. */
        public float aspectRatio = -1f;

        private boolean applied;
        private int ownWidth;
        private int ownHeight;

        /**
         * Sets the params' size from the fractions of the parent's size; with an aspect ratio, a side given
         * as 0 and no fraction follows the other side. The params' own size is kept for restore.
         */
        void apply(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            if (!applied) {
                ownWidth = params.width;
                ownHeight = params.height;
                applied = true;
            }
            if (widthPercent >= 0) {
                params.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
            if (aspectRatio > 0) {
                if (widthPercent < 0 && ownWidth == 0) {
                    params.width = Math.round(params.height * aspectRatio);
                } else if (heightPercent < 0 && ownHeight == 0) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
        }

        void restore(ViewGroup.LayoutParams params) {
            if (applied) {
                params.width = ownWidth;
                params.height = ownHeight;
                applied = false;
            }
        }
    }
}
