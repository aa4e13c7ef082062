/*
 * Holds mutable drawing state for the watch face: one arc rectangle and five text anchor points,
 * each read, set or cleared through its own accessor. Callers store a measured Point and read it
 * back on later draws. Clearing one slot forces only that position to be measured again while the
 * others stay cached. The object keeps the references it is given, so changing a Point after
 * setting it changes the cached value.
 */
package com.lorreto.wear.chargingwidget.model;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * The arc bounds of the watch face and five cached text positions. A null slot means "measure
 * again on the next draw".
 */
public class LayoutBounds {
    /**
     * Unlike the points, bounds has no clear method; only setBounds(null) empties it.
     */
    private RectF bounds;
    private Point topLeft;
    private Point topRight;
    private Point bottomLeft;
    private Point bottomRight;
    private Point center;

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public Point getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(Point topLeft) {
        this.topLeft = topLeft;
    }

    public void clearTopLeft() {
        topLeft = null;
    }

    public Point getTopRight() {
        return topRight;
    }

    public void setTopRight(Point topRight) {
        this.topRight = topRight;
    }

    public void clearTopRight() {
        topRight = null;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(Point bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public void clearBottomLeft() {
        bottomLeft = null;
    }

    public Point getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(Point bottomRight) {
        this.bottomRight = bottomRight;
    }

    public void clearBottomRight() {
        bottomRight = null;
    }

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public void clearCenter() {
        center = null;
    }
}
