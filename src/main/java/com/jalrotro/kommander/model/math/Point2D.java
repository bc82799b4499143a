/*
 * A point in the plane with public float coordinates, plus distance helpers.
 */
package com.jalrotro.kommander.model.math;

public class Point2D {
    public float x, y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float distanceTo(Point2D p) {
        return distance(x, y, p.x, p.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
