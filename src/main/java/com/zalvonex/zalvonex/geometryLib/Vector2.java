/*
 * A 2D float vector for directions and offsets, with length, dot, cross, unsigned angle, in-place
 * normalizing, and scaling into a new vector.
 */
package com.zalvonex.zalvonex.geometryLib;

public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Takes the acos of the normalized dot product, in radians from 0 to pi. A zero-length vector
     * gives 0/0 and so NaN.
     */
    public double getAngleFrom(Vector2 vector2) {
        return Math.acos(this.dotProduct(vector2) / (this.length() * vector2.length()));
    }

    public double dotProduct(Vector2 vector2) {
        return x * vector2.x + y * vector2.y;
    }

    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    public void normalize() {
        double len = this.length();
        this.x /= len;
        this.y /= len;
    }

    public Vector2 scale(float dist) {
        float lx = this.x * dist;
        float ly = this.y * dist;

        return new Vector2(lx, ly);
    }

    /**
     * The z part of the 3D cross product: positive when v turns counterclockwise from this vector,
     * zero when they are parallel.
     */
    public float cross(Vector2 v) {
        return this.x * v.y - this.y * v.x;
    }
}
