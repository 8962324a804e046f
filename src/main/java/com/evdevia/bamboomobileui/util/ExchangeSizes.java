/*
 * Immutable sizes, in the constructor's order: target width, target height, source width, source
 * height. CurveExchangeTransformer reads one of these as the starting sizes and returns a new one
 * from each transform call, so swapping two arguments swaps which view grows into which.
 */
package com.evdevia.bamboomobileui.util;

/**
 * Sizes of the two views that swap places in the switch-video animation, target first.
 */
public class ExchangeSizes {

    private final float targetWidth;
    private final float targetHeight;
    private final float sourceWidth;
    private final float sourceHeight;

    public ExchangeSizes(float targetWidth, float targetHeight, float sourceWidth, float sourceHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public float getTargetWidth() {
        return targetWidth;
    }

    public float getTargetHeight() {
        return targetHeight;
    }

    public float getSourceWidth() {
        return sourceWidth;
    }

    public float getSourceHeight() {
        return sourceHeight;
    }
}
