/*
 * A line segment type; KommanderEditFragment keeps lists of it for snap lines.
 */
package com.jalrotro.kommander.model.math;

public class Line2D {
}
