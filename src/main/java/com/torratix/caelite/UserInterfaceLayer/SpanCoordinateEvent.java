/*
 * Mutable event that pairs a span id with a SpanCoordinate; BorderedSpan.draw posts one on the
 * default EventBus each time it draws, carrying a point at the span's right edge.
 */
package com.torratix.caelite.UserInterfaceLayer;

public class SpanCoordinateEvent {

    private int spanId;

    private SpanCoordinate coordinates;


    public SpanCoordinateEvent(int spanId, SpanCoordinate coordinates) {
        this.spanId = spanId;
        this.coordinates = coordinates;
    }

    public int getSpanId() {
        return spanId;
    }

    public void setSpanId(int spanId) {
        this.spanId = spanId;
    }

    public SpanCoordinate getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(SpanCoordinate coordinates) {
        this.coordinates = coordinates;
    }
}
