package com.evdevia.bamboomobileui.util;

import android.util.Pair;

/**
 * Swaps two views along opposite arcs, so they pass each other instead of crossing: each corner
 * moves on a quadratic curve whose control point lies {@code curve} pixels off the straight line,
 * the source to one side and the target to the other. Sizes change linearly.
 */
public class CurveExchangeTransformer implements ExchangeTransformer {

    private final ExchangeCoordinates start;
    private final ExchangeSizes sizes;
    private final float curve;

    public CurveExchangeTransformer(ExchangeCoordinates start, ExchangeSizes sizes, float curve) {
        this.start = start;
        this.sizes = sizes;
        this.curve = curve;
    }

    @Override
    public Pair<ExchangeCoordinates, ExchangeSizes> transform(float fraction) {
        float dx = start.getTargetX() - start.getSourceX();
        float dy = start.getTargetY() - start.getSourceY();
        float length = (float) Math.hypot(dx, dy);
        // unit normal of the line from the source to the target
        float nx = length == 0 ? 0 : -dy / length;
        float ny = length == 0 ? 0 : dx / length;
        // a quadratic curve with its control point "curve" off the middle is off the line by
        // 2 t (1 - t) curve at t
        float bend = 2 * fraction * (1 - fraction) * curve;

        ExchangeCoordinates coordinates = new ExchangeCoordinates(
                lerp(start.getTargetX(), start.getSourceX(), fraction) - nx * bend,
                lerp(start.getTargetY(), start.getSourceY(), fraction) - ny * bend,
                lerp(start.getSourceX(), start.getTargetX(), fraction) + nx * bend,
                lerp(start.getSourceY(), start.getTargetY(), fraction) + ny * bend);
        ExchangeSizes exchangeSizes = new ExchangeSizes(
                lerp(sizes.getTargetWidth(), sizes.getSourceWidth(), fraction),
                lerp(sizes.getTargetHeight(), sizes.getSourceHeight(), fraction),
                lerp(sizes.getSourceWidth(), sizes.getTargetWidth(), fraction),
                lerp(sizes.getSourceHeight(), sizes.getTargetHeight(), fraction));
        return new Pair<>(coordinates, exchangeSizes);
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
