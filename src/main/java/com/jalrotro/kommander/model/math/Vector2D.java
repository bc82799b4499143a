/*
 * Small 2D vector type built from components, from two coordinate pairs, or from two Point2D
 * values as end minus start. Arithmetic methods such as multiply, rotateBy, normalize and add
 * return a new Vector2D and leave the receiver unchanged; angles are in radians.
 */
package com.jalrotro.kommander.model.math;

public final class Vector2D {
    public float x, y;
    public static final Vector2D yAxis = new Vector2D(0, 1);
    public static final Vector2D xAxis = new Vector2D(1, 0);
    public static final Vector2D ZERO = new Vector2D(0, 0);

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(float x1, float y1, float x2, float y2) {
        x = x2 - x1;
        y = y2 - y1;
    }

    public Vector2D(Point2D p1, Point2D p2) {
        x = p2.x - p1.x;
        y = p2.y - p1.y;
    }

    public Vector2D multiply(float value) {
        Vector2D v = new Vector2D();
        v.x = x * value;
        v.y = y * value;
        return v;
    }

    /**
     * Returns an unsigned angle from 0 to π via acos of the dot product divided by both lengths,
     * so it gives no turning direction.
     */
    public float angleTo(Vector2D v) {
        return (float) Math.acos(this.dotProduct(v) / this.length() / v.length());
    }

    /**
     * Rotates by angle radians with the standard rotation matrix; positive angles turn from the x
     * axis toward the y axis. Example: (1,0) rotated by π/2 gives about (0,1).
     */
    public Vector2D rotateBy(float angle) {
        Vector2D v = new Vector2D();
        double s = Math.sin(angle);
        double c = Math.cos(angle);
        v.x = (float) (x * c - y * s);
        v.y = (float) (x * s + y * c);
        return v;
    }

    public float dotProduct(Vector2D v) {
        return v.x * x + v.y * y;
    }

    /**
     * When MathHelper.isZero judges the length zero, the result keeps its default (0,0) instead of
     * dividing by that length.
     */
    public Vector2D normalize() {
        Vector2D v = new Vector2D();

        final float length = this.length();
        if (!MathHelper.isZero(length)) {
            v.x = x / length;
            v.y = y / length;
        }
        return v;
    }

    /*
     * Get the length of the vector
     */
    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /*
     * Check whether the different 2D vector are parallel or not
     */
    public boolean isParallelTo(Vector2D v) {
        return this.isParallelTo(v, MathHelper.EPSILON);
    }

    public boolean isParallelTo(Vector2D v, float tolerance) {
        return MathHelper.equals(v.x * y, v.y * x, tolerance);
    }

    public boolean isParallelDirTo(Vector2D v) {
        return this.isParallelDirTo(v, MathHelper.EPSILON);
    }

    /**
     * Compares the cross terms v.x*y and v.y*x within tolerance, which tests for a zero cross
     * product.
     */
    public boolean isParallelDirTo(Vector2D v, float tolerance) {
        return MathHelper.equals(v.x * y, v.y * x, tolerance);
    }

    /*
     * Return the new Vector2D from the sum of the two Vector2D
     */
    public Vector2D add(Vector2D other) {
        return new Vector2D(x + other.x, y + other.y);
    }
}
