/*
 * Holds a line's two end points and its tolerance, starting at the origin with zero accuracy.
 */
package com.zalvonex.zalvonex.geometryLib;

public abstract class LineInterface {
    public Point2 p1; // head
    public Point2 p2; // tail
    public float accuracy;

    public LineInterface() {
        p1 = new Point2();
        p2 = new Point2();
        accuracy = 0.0f;
    }
}
