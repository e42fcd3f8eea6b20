package com.zalvonex.zalvonex.geometryLib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** The polygon rules: a point inside or out, and an offset outward whichever way the corners run. */
public class PolygonTest {

    private static Polygon polygon(float... xy) {
        ArrayList<Point2> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new Point2(xy[i], xy[i + 1]));
        return new Polygon(points, 0.001f);
    }

    @Test
    public void insideCountsOnlyCrossedEdgesAndOffsetGrowsEitherWinding() {
        Polygon counterclockwise = polygon(0, 0, 4, 0, 4, 4, 0, 4);
        Polygon clockwise = polygon(0, 0, 0, 4, 4, 4, 4, 0);
        // The ray from (5, 2) meets the line of the edge x = 0 below the edge itself.
        assertFalse(counterclockwise.include(new Point2(5, 2)));
        assertTrue(counterclockwise.include(new Point2(2, 1)));
        for (Polygon square : new Polygon[]{counterclockwise, clockwise}) {
            Polygon grown = square.offset(1);
            assertTrue(grown.include(new Point2(4.5f, 2)));
            assertFalse(grown.include(new Point2(5.5f, 2)));
        }
    }
}
