/*
 * A mutable 2D point with float coordinates. It offers in-place translate, scale and rotate,
 * distance helpers, JSON and text output, and static helpers that build new points. Lines and
 * polygons share these objects, so a mutating call affects every holder of that instance.
 */
package com.zalvonex.zalvonex.geometryLib;

import org.json.JSONException;
import org.json.JSONObject;

public class Point2 {
    public float x;
    public float y;

    public Point2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Changes this point and returns it for chaining, so callers that need the original must copy
     * it first.
     */
    public Point2 offset(float x, float y) {
        this.x += x;
        this.y += y;

        return this;
    }

    public double dist(Point2 p) {
        Vector2 v = new Vector2(p.x - x, p.y - y);

        return v.length();
    }

    public boolean equalTo(Point2 p) {
        return Utils.isSame(x, p.x) && Utils.isSame(y, p.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point2 point2) {
        this.x = point2.x;
        this.y = point2.y;
    }

    public void move(float x, float y) {
        this.x += x;
        this.y += y;
    }

    public void scale(float x, float y) {
        this.x *= x;
        this.y *= y;
    }

    /**
     * Shifts the point so the centre sits at the origin, rotates it, then shifts it back, turning
     * it about (cx, cy).
     */
    public void rotate(float angle, float cx, float cy) {
        move(-cx, -cy);
        rotate(angle);
        move(cx, cy);
    }

    // rotate around the origin, angle in degrees
    public void rotate(float angle) {
        double radians = Math.toRadians(angle);
        float s = (float)Math.sin(radians);
        float c = (float)Math.cos(radians);

        // Applies the standard rotation matrix. At 90 degrees, (1,0) becomes about (0,1), which is
        // counterclockwise when y points up.
        float nx = x * c - y * s;
        float ny = x * s + y * c;

        x = nx;
        y = ny;
    }

    /**
     * A null argument counts as the origin, so the result is this point's distance from (0,0).
     */
    public float distance(Point2 other) {
        float vx = (other == null ? 0 : other.x) - x;
        float vy = (other == null ? 0 : other.y) - y;

        return (float)Math.hypot(vx, vy);
    }

    public float length() {
        return (float)Math.sqrt(x * x + y * y);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("x", x);
        object.put("y", y);

        return object;
    }

    /**
     * Returns the point len units from p1 toward p2. For (0,0), (10,0) and len 3 the ratio is 0.3,
     * giving (3,0); a len beyond the distance goes past p2.
     */
    public static Point2 lerp(Point2 p1, Point2 p2, float len) {
        float ratio = len / p1.distance(p2);

        float x = p1.x + (p2.x - p1.x) * ratio;
        float y = p1.y + (p2.y - p1.y) * ratio;

        return new Point2(x, y);
    }

    public static float dot(Point2 l, Point2 r) {
        return l.x * r.x + l.y * r.y;
    }

    public static Point2 add(Point2 l, Point2 r) {
        return new Point2(l.x + r.x, l.y + r.y);
    }

    public static Point2 scale(Point2 l, float s) {
        return new Point2(l.x * s, l.y * s);
    }

    @Override
    public String toString() {
        return x + " " + y;
    }
}
