/*
 * An unbounded line through p1 and p2 with a tolerance for its tests. It gives the direction
 * vector, the angle to another line, parallel offsets, the crossing of two lines, collinearity of
 * a point, and parallel-plus-overlap sameness. Line and Ray narrow hasPoint and findIntersection
 * to a segment or a half-line, and both call findMathIntersection for the raw crossing.
 */
package com.zalvonex.zalvonex.geometryLib;

public class MathLine extends LineInterface {
    public MathLine(Point2 p1, Point2 p2, float accuracy) {
        this.p1 = p1;
        this.p2 = p2;
        this.accuracy = accuracy;
    }

    public Vector2 getVector() {
        return new Vector2(this.p2.x - this.p1.x, this.p2.y - this.p1.y);
    }

    /**
     * Returns an unsigned angle in radians, from 0 to pi, taken from Vector2.getAngleFrom.
     */
    public double getAngle(MathLine l) {
        return getVector().getAngleFrom(l.getVector());
    }

    public MathLine offset(Vector2 direction) {
        // copy the end points so the original line stays untouched
        Point2 tmp1 = new Point2(this.p1.x, this.p1.y).offset(direction.x, direction.y);
        Point2 tmp2 = new Point2(this.p2.x, this.p2.y).offset(direction.x, direction.y);

        return new MathLine(tmp1, tmp2, this.accuracy);
    }

    /**
     * Uses the same normal as Line.offset: (v.y, -v.x), to the right of the p1→p2 direction,
     * scaled to dist.
     */
    public MathLine offset(float dist) {
        Vector2 v = this.getVector();
        Vector2 vn = new Vector2(v.y, v.x * -1);

        vn.normalize();

        return this.offset(vn.scale(dist));
    }

    public Point2 findMathIntersection(MathLine b) {
        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p2.x;
        float y2 = p2.y;
        float x3 = b.p1.x;
        float y3 = b.p1.y;
        float x4 = b.p2.x;
        float y4 = b.p2.y;

        // The determinant of the two directions is zero for parallel lines. It is compared with
        // accuracy here and is also the denominator below.
        if (Math.abs((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4)) < accuracy) {
            // parrallel lines: no intersection
            return null;
        }

        // The crossing is found in determinant form. For (0,0)-(2,2) against (0,2)-(2,0), both
        // numerators and the denominator are -8, giving (1,1).
        float x = (x1*y2 - y1*x2) * (x3 - x4) - (x1 - x2) * (x3*y4 - y3*x4);
        x /= (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        float y = (x1*y2 - y1*x2) * (y3 - y4) - (y1 - y2) * (x3*y4 - y3*x4);
        y /= (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

        return new Point2(x, y);
    }

    /**
     * Only b is limited to its segment; this line stays unbounded.
     */
    public Point2 findIntersection(Line b) {
        Point2 point = findMathIntersection(b);

        if (point == null) {
            return null;
        }

        if (b.hasPoint(point)) {
            return point;
        } else {
            return null;
        }
    }

    public boolean isParrallel(MathLine b) {
        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p2.x;
        float y2 = p2.y;
        float x3 = b.p1.x;
        float y3 = b.p1.y;
        float x4 = b.p2.x;
        float y4 = b.p2.y;

        // The two cross-product terms are equal when the directions are parallel, including when
        // they point opposite ways.
        float a1 = (x1 - x2) * (y3 - y4);
        float a2 =(y1 - y2) * (x3 - x4);

        return Math.abs(a1 - a2) < accuracy;
    }

    /**
     * Tests collinearity with the infinite line: for collinear points the longest of the three
     * distances equals the sum of the other two, so the total minus twice the longest is 0. For
     * (0,0)-(1,0) with p=(3,0): 1+3+2-2*3=0.
     */
    public boolean hasPoint(Point2 p) {
        double d = p1.dist(p2);

        double l = Math.max(0, d);
        l = Math.max(l, p1.dist(p));
        l = Math.max(l, p2.dist(p));

        return Math.abs((d + p1.dist(p) + p2.dist(p)) - 2 * l) < accuracy;
    }

    public boolean isSame(MathLine src) {
        boolean isParrallel = isParrallel(src);
        boolean isOverlap = hasPoint(src.p1);

        return isParrallel && isOverlap;
    }
}
