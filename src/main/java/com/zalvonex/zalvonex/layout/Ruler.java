/*
 * Plain data for one dimension line along a wall, filled by RulerSystem; shouldInclude marks
 * rulers kept after overlap filtering.
 */
package com.zalvonex.zalvonex.layout;

import com.zalvonex.zalvonex.geometryLib.Point2;
import com.zalvonex.zalvonex.geometryLib.Vector2;

import java.util.ArrayList;

public class  Ruler {
    public RulerType type;
    public ArrayList<Hole> holes = new ArrayList<>();
    public int layer;
    public Vector2 normal;
    public boolean shouldInclude;
    public Point2 start;
    public Point2 end;
    public Point2 center;

}
