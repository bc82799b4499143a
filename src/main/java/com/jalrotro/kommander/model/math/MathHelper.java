/*
 * Float comparisons with a tolerance. Every test is strict: a value counts as zero, or two values
 * as equal, only when the difference is below the tolerance.
 */
package com.jalrotro.kommander.model.math;

public final class MathHelper {
    public static final float EPSILON = 0.00001f;

    private MathHelper() {
    }

    public static boolean isZero(float value) {
        return isZero(value, EPSILON);
    }

    public static boolean isZero(float value, float tolerance) {
        return Math.abs(value) < tolerance;
    }

    public static boolean equals(float a, float b, float tolerance) {
        return Math.abs(a - b) < tolerance;
    }
}
