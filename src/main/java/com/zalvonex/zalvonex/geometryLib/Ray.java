/*
 * A half-line that starts at p1 and passes through p2; hit and findIntersection cut MathLine's
 * unbounded line down to that side.
 */
package com.zalvonex.zalvonex.geometryLib;

public class Ray extends MathLine {
    public Ray(Point2 p1, Point2 p2, float accuracy) {
        super(p1, p2, accuracy);
    }

    /**
     * The point must lie on the ray and on the segment l.
     */
    public Point2 findIntersection(Line l) {
        Point2 point = super.findMathIntersection(l);

        if (point == null) {
            return null;
        }

        if (hit(point) && l.hasPoint(point)) {
            return point;
        } else {
            return null;
        }
    }

    /**
     * A point behind p1 is the only collinear case where its distance to p2 is the longest of the
     * three. For (0,0)-(1,0), p=(-1,0) is rejected and p=(3,0) kept; at p1 that distance ties with
     * the length, so p1 is checked apart.
     */
    public boolean hit(Point2 p) {
        boolean isOnLine = hasPoint(p);

        if (!isOnLine) return false;

        double d = p1.dist(p2);

        double l = Math.max(d, p.dist(p1));
        l = Math.max(l, p.dist(p2));

        return !Utils.isSame(l, p.dist(p2)) || p.equalTo(p1);
    }

    public boolean isSame(Line src) {
        boolean isParrallel = isParrallel(src);
        boolean isOverlap = hasPoint(src.p2);

        boolean isSameP1P1 = Utils.isSame(this.p1.x, src.p1.x) && Utils.isSame(this.p1.y, src.p1.y);

        return isParrallel && isOverlap && isSameP1P1;
    }
}
