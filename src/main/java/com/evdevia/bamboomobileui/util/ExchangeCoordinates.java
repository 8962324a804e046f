package com.evdevia.bamboomobileui.util;

/**
 * Positions of the two views that swap places in the switch-video animation: the target (the
 * player's copy) and the source (the clicked item's copy).
 */
public class ExchangeCoordinates {

    private final float targetX;
    private final float targetY;
    private final float sourceX;
    private final float sourceY;

    public ExchangeCoordinates(float targetX, float targetY, float sourceX, float sourceY) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
    }

    public float getTargetX() {
        return targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public float getSourceX() {
        return sourceX;
    }

    public float getSourceY() {
        return sourceY;
    }
}
