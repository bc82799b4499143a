/*
 * The server's canvas rectangle in world coordinates: left-top x and y plus width and height.
 * The edit view scales and offsets its drawing from these values.
 */
package com.jalrotro.kommander.model;

public class CanvasPosition {
    private float x;
    private float y;
    private float w;
    private float h;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }

    @Override
    public String toString() {
        return "CanvasPosition{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                '}';
    }
}
