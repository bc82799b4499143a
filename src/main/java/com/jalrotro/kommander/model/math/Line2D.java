/*
 * A line segment between two points.
 */
package com.jalrotro.kommander.model.math;

public class Line2D {
    public Point2D start;
    public Point2D end;

    public Line2D(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }
}
