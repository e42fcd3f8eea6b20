package com.zalvonex.zalvonex.geometryLib;

import java.util.ArrayList;

/**
 * Closed polygon where lines[i] joins points[i] to points[(i+1)%n]. Lines share the Point2 objects
 * of the list, and the list is kept, not copied, so moving a point moves its edges.
 */
public class Polygon extends PolygonInterface {
    private float accuracy;
    private float direction;

    private ArrayList<Point2> points;
    private ArrayList<Line> lines;

    public Polygon(ArrayList<Point2> points, float accuracy) {
        this.lines = new ArrayList<>();
        this.accuracy = accuracy;
        this.points = points;

        for (int i = 0; i < points.size(); i++) {
            lines.add(new Line(points.get(i), points.get((i + 1) % points.size()), accuracy));
        }

        this.direction = 1.0f;
        // direction multiplies every offset distance, so the sign of dist picks a side independent
        // of vertex order.
        this.direction = isFacingFront() ? 1.0f : -1.0f;
    }

    /**
     * Looks for a corner a1-a2-a3 whose triangle point lies inside and whose diagonal a1a3 crosses
     * no other edge. The first such corner decides; false if none is found.
     */
    private boolean isFacingFront() {
        for (int i = 0; i < points.size(); i++) {
            int i1 = (i + 1) % points.size();
            int i2 = (i + 2) % points.size();

            Point2 a1 = points.get(i);
            Point2 a2 = points.get(i1);
            Point2 a3 = points.get(i2);

            // Weights sum to 0.99, giving the triangle centroid pulled slightly toward the origin.
            Point2 middle = new Point2(a1.x * 0.33f + a2.x * 0.33f + a3.x * 0.33f, a1.y * 0.33f + a2.y * 0.33f + a3.y * 0.33f);

            if (!this.include(middle))
                continue;

            // deal with a polygon with concave corner
            // - is there any other part of the polygon comes across it?
            // - i.e. are there any line segments cross the line segment A3A1
            Line a1a3 = new Line(a1, a3, accuracy);
            boolean isBelong = true;

            for (Line l : lines) {
                // Edges touching a1 or a3 meet the diagonal at its own ends and would always count
                // as crossings.
                if (a1.equalTo(l.p1) || a1.equalTo(l.p2) || a3.equalTo(l.p1) || a3.equalTo(l.p2))
                    continue;

                if (a1a3.findIntersection(l) != null) {
                    isBelong = false;
                    break;
                }
            }

            if (!isBelong)
                continue;

            // vector from middle to a1
            float x1 = a1.x - middle.x;
            float y1 = a1.y - middle.y;

            // vector from middle to a2
            float x2 = a2.x - middle.x;
            float y2 = a2.y - middle.y;

            Vector2 middleToA1 = new Vector2(x1, y1);
            Vector2 middleToA2 = new Vector2(x2, y2);

            // The signed turn from a1 to a2 around the middle: positive for counterclockwise order.
            return middleToA1.cross(middleToA2) > 0;
        }

        return false;
    }

    /**
     * Check whether a point is belong to this polygon
     *
     * @param p point in question
     * @return <code>true</code> if the point belong to this polygon<br>
     * otherwise: <code>false</code>
     */
    public boolean include(Point2 p) {
        for (Line l : lines) {
            Ray r = new Ray(p, l.getMid(), accuracy);

            // skip rays that pass through a vertex
            boolean isVertexHit = false;
            for (Point2 v : points) {
                if (r.hasPoint(v)) {
                    isVertexHit = true;
                    break;
                }
            }

            if (isVertexHit)
                continue;

            int counter = 0;
            for (Line ll : lines) {
                if (r.findIntersection(ll) != null) {
                    ++counter;
                }
            }

            return counter % 2 != 0;
        }

        return true;
    }

    /**
     * Each edge moves along its normal by direction*dist. Vertex i is where offset edges i-1 and i
     * meet. Parallel neighbours give no vertex, so the result can have fewer points. Zero dist
     * shares this point list.
     */
    public Polygon offset(float dist) {
        if (Utils.isZero(dist)) {
            return new Polygon(this.points, accuracy);
        }

        ArrayList<Line> offsetLines = new ArrayList<>();

        for (Line l : lines) {
            offsetLines.add(l.offset(direction * dist));
        }

        ArrayList<Point2> tmpPoints = new ArrayList<>();

        for (int i = 0; i < offsetLines.size(); i++) {
            // Adding size keeps the index non-negative at i = 0, where j wraps to the last edge.
            int j = (points.size() + i - 1) % points.size();

            // Treated as infinite lines, because offset edges no longer end where their neighbours
            // do.
            MathLine a = new MathLine(offsetLines.get(j).p1, offsetLines.get(j).p2, accuracy);
            MathLine b = new MathLine(offsetLines.get(i).p1, offsetLines.get(i).p2, accuracy);

            Point2 intersection = a.findMathIntersection(b);

            if (intersection != null) {
                tmpPoints.add(intersection);
            }
        }

        return new Polygon(tmpPoints, accuracy);
    }

    /**
     * Offset edges are not rejoined. Zero dist returns the internal list itself.
     */
    public ArrayList<Line> offsetSegments(float dist) {
        if (Utils.isZero(dist)) {
            return lines;
        }

        ArrayList<Line> offsetLines = new ArrayList<>();

        for (Line l : lines) {
            offsetLines.add(l.offset(direction * dist));
        }

        return offsetLines;
    }

    public void draw() {

    }
}
