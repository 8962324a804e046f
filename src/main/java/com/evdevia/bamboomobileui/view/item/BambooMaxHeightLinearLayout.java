/*
 * LinearLayout whose measured height is capped at maxHeightDp, converted to pixels through
 * PvpHelper. Only the two-argument constructor reads the cap from the maxHeightDp XML attribute.
 * Otherwise it comes from setMaxHeightDp, or stays 0.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

public class BambooMaxHeightLinearLayout extends LinearLayout {

    private int maxHeightDp;

    PvpHelper pvpHelper;

    public BambooMaxHeightLinearLayout(Context context) {
        super(context);
        init();
    }

    public BambooMaxHeightLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr, R.styleable.MaxHeightLinearLayout, 0, 0);
        try {
            maxHeightDp = a.getInteger(R.styleable.MaxHeightLinearLayout_maxHeightDp, 0);
        } finally {
            a.recycle();
        }
        init();
    }

    public BambooMaxHeightLinearLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        // Every constructor runs this, so onMeasure can rely on pvpHelper being set.
        pvpHelper = PvpHelper_.getInstance_(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is dropped and replaced by AT_MOST the converted cap, so the
        // cap applies even when the parent offers more or demands an exact height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pvpHelper.convertDpToPixel(maxHeightDp), MeasureSpec.AT_MOST));
    }

    public void setMaxHeightDp(int maxHeightDp) {
        // The new cap takes effect at the next measure pass.
        this.maxHeightDp = maxHeightDp;
        invalidate();
    }
}
