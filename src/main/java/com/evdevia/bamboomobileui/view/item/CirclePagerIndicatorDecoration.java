package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;

/**
 * Draws a row of dots in a strip reserved under each item, and highlights the dot of the first
 * visible position.
 */
class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {


    /**
     * Uses the system display density, not the RecyclerView's context, and reads it once at class
     * load. At density 2.0, mIndicatorHeight is 32 px and each slot is 32 + 2 = 34 px.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private Context mContext;
    private final int mIndicatorHeight = (int) (DP * 16);

    private final float mIndicatorStrokeWidth = DP * 2;

    private final float mIndicatorItemLength = DP * 16;
    private final float mIndicatorItemPadding = DP * 1;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint = new Paint();
    private int colorActive = 0x727272;
    private int colorInactive = 0xF44336;
    private PvpColors pvpColors;


    public CirclePagerIndicatorDecoration() {

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // With zero items nothing is drawn: the loop is empty and no position is found.
        final int itemCount = parent.getAdapter().getItemCount();
        // a single page needs no indicator
        if (itemCount == 1) {
            return;
        }

        mContext = parent.getContext();
        pvpColors = PvpColors_.getInstance_(mContext);

        // center horizontally, calculate width and subtract half from center
        final float totalLength = mIndicatorItemLength * itemCount;
        // Example: 3 items give 48 dp of dots plus 2 dp of gaps, 50 dp in all. On a 360 dp wide
        // list the row starts at 155 dp.
        final float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        final float indicatorTotalWidth = totalLength + paddingBetweenItems;
        final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        final float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        final int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }


        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        final int left = activeChild.getLeft();
        final int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        final float progress = mInterpolator.getInterpolation(left * -1 / (float) width);


        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);

    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        // Inactive dots are always gray, whatever the config says.
        mPaint.setColor(Color.GRAY);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw a circle for every item
            c.drawCircle(start + mIndicatorItemLength, indicatorPosY, itemWidth / 6, mPaint);
            start += itemWidth;

        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {

        // pvpColors is assigned in onDrawOver, so this must be called only from there, after that
        // assignment.
        mPaint.setColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // At rest and while swiping the dot is centered at the slot's right edge, where the gray
        // dots sit.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition + mIndicatorItemLength;
            c.drawCircle(highlightStart, indicatorPosY, itemWidth / 6, mPaint);
        } else {
            float highlightStart = indicatorStartX + itemWidth * highlightPosition + mIndicatorItemLength;
            c.drawCircle(highlightStart, indicatorPosY, itemWidth / 6, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom inset, and onDrawOver positions the dots inside it.
        outRect.bottom = mIndicatorHeight;
    }
}
