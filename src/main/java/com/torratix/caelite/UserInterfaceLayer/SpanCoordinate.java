package com.torratix.caelite.UserInterfaceLayer;

/**
 * A point in a text view's coordinates, as BorderedSpan reports it for a gap.
 */
public class SpanCoordinate {
    private float x;
    private float y;

    public SpanCoordinate(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
