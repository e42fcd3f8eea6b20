/*
 * A bounded segment built on MathLine. It narrows the unbounded-line tests to the stretch between
 * p1 and p2, so hasPoint and findIntersection accept only points on the segments, and it adds
 * length, midpoint and perpendicular offset.
 */
package com.zalvonex.zalvonex.geometryLib;

public class Line extends MathLine {
    public Line(Point2 p1, Point2 p2, float accuracy) {
        super(p1, p2, accuracy);
    }

    public double length() {
        return p1.dist(p2);
    }

    public Point2 getMid() {
        float x1 = p1.x * 0.5f + p2.x * 0.5f;
        float y1 = p1.y * 0.5f + p2.y * 0.5f;
        return new Point2(x1, y1);
    }

    public Point2 findIntersection(Line b) {
        Point2 point = super.findMathIntersection(b);

        if (point == null) {
            return null;
        }

        // findMathIntersection answers for the infinite lines. Checking both segments rejects
        // crossings past either end.
        if (this.hasPoint(point) && b.hasPoint(point)) {
            return point;
        } else {
            return null;
        }
    }

    /**
     * A point is on the segment when its distances to the two ends add up to the length, within
     * accuracy. For (0,0)-(4,0), p=(1,0) gives 4-1-3=0, while p=(5,0) gives 4-5-1=-2.
     */
    public boolean hasPoint(Point2 p) {
        return Math.abs(
                this.p1.dist(this.p2) - this.p1.dist(p) - this.p2.dist(p)
        ) < this.accuracy;
    }

    public Line offset(Vector2 direction) {
        // copy the end points so the original line (and shared polygon vertices) stay untouched
        Point2 tmp1 = new Point2(this.p1.x, this.p1.y).offset(direction.x, direction.y);
        Point2 tmp2 = new Point2(this.p2.x, this.p2.y).offset(direction.x, direction.y);

        return new Line(tmp1, tmp2, this.accuracy);
    }

    /**
     * The normal (v.y, -v.x) is the direction turned clockwise. For (0,0)-(4,0) with dist 2 the
     * result is (0,-2)-(4,-2); a negative dist moves to the other side.
     */
    public Line offset(float dist) {
        Vector2 v = new Vector2(p2.x - p1.x, p2.y - p1.y);
        Vector2 nv = new Vector2(v.y, -v.x);

        nv.normalize();

        return this.offset(nv.scale(dist));
    }

    /**
     * Unlike MathLine.isSame, the end points must also match pairwise within the Utils epsilon, so
     * the same segment listed in reverse order does not count.
     */
    public boolean isSame(Line src) {
        boolean isParrallel = isParrallel(src);
        boolean isOverlap = hasPoint(src.p1);

        boolean isSameP1P1 = Utils.isSame(this.p1.x, src.p1.x) && Utils.isSame(this.p1.y, src.p1.y);
        boolean isSameP2P2 = Utils.isSame(this.p2.x, src.p2.x) && Utils.isSame(this.p2.y, src.p2.y);

        return isParrallel && isOverlap && isSameP1P1 && isSameP2P2;
    }

    public void draw() {

    }
}
