package com.evdevia.bamboomobileui.util;

import android.util.Pair;

/**
 * Maps an animation fraction (0 to 1) to the positions and sizes of two views that trade places:
 * at 0 each view is where it started, at 1 each is where the other started, at the other's size.
 */
public interface ExchangeTransformer {

    Pair<ExchangeCoordinates, ExchangeSizes> transform(float fraction);
}
