/*
 * Base for polygons: package-visible winding direction, tolerance, vertex list and edge list,
 * starting zeroed and empty.
 */
package com.zalvonex.zalvonex.geometryLib;

import java.util.ArrayList;

public abstract class PolygonInterface {
    float direction;
    float accuracy;
    ArrayList<Point2> points;
    ArrayList<Line> lines;

    public PolygonInterface() {
        direction = 0.0f;
        accuracy = 0.0f;
        points = new ArrayList<>();
        lines = new ArrayList<>();
    }
}
