/*
 * Builds dimension rulers for a room from its walls. Each wall gets a ruler whose unit normal, the
 * wall direction turned a quarter turn, files it under north, south, west or east when it lies
 * within 0.0001 of an axis, and under selfRulers otherwise. Each side's list is then sorted and
 * filtered so that, where two rulers overlap along the side, only the one further out stays. The
 * side's layer count is set to the largest kept layer. Lists and counts are not cleared first, so
 * a second call adds to the first.
 */
package com.zalvonex.zalvonex.layout;

import android.util.Log;

import com.zalvonex.zalvonex.geometryLib.Point2;
import com.zalvonex.zalvonex.geometryLib.Vector2;

import java.util.ArrayList;
import java.util.Comparator;

public class RulerSystem {
    public ArrayList<Ruler> northRulers = new ArrayList<>();
    public int northLayerCount = 0;
    public ArrayList<Ruler> southRulers = new ArrayList<>();
    public int southLayerCount = 0;
    public ArrayList<Ruler>   westRulers = new ArrayList<>();
    public int westLayerCount = 0;
    public ArrayList<Ruler>   eastRulers = new ArrayList<>();
    public int eastLayerCount = 0;
    public ArrayList<Ruler>   selfRulers = new ArrayList<>();
    /**
     * True only when the gap is strictly less than epsilon; a gap of exactly epsilon counts as
     * unequal.
     */
    public static boolean nearlyEqual(float a, float b, float epsilon) {
        return Math.abs(a - b) < epsilon;
    }
    public void assembleRulers(Room room) {
        for (Wall wall : room.walls) {
            Vector2 diff = new Vector2(wall.end.x - wall.start.x, wall.end.y - wall.start.y);
            // (dy, -dx) turns the direction a quarter turn. Example: a wall from (0,0) to (1,0)
            // gives normal (0,-1), so it is filed North; one from (0,0) to (0,1) gives (1,0) and
            // is filed East.
            Vector2 normal = new Vector2(diff.y, -diff.x);
            normal.normalize();
            boolean shouldBreak = false;
            Ruler ruler = new Ruler();
            ruler.normal = normal;
            ruler.layer = wall.holes.size() > 0 ? 2 : 1;
            //if no hole, its layer = 1, otherwise 2;
            for (Hole hole : wall.holes) {
                ruler.holes.add(hole);
            }
            // These are the wall's own point objects, not copies, so later changes to the wall
            // show in the ruler.
            ruler.start = wall.start;
            ruler.end = wall.end;
            ruler.center = new Point2((wall.start.x + wall.end.x) * 0.5f, (wall.start.y + wall.end.y) * 0.5f);
            if (nearlyEqual(normal.x, 0, 0.0001f)) {
                if (normal.y >= 0) {
                    ruler.type = RulerType.South;
                    southRulers.add(ruler);
                    wall.wallOrientation = RulerType.South;
                } else {
                    ruler.type = RulerType.North;
                    northRulers.add(ruler);
                    Log.e("Debug", "add north: (" + ruler.start.x + ", " + ruler.start.y + ") (" + ruler.end.x + ", " + ruler.end.y + ")");
                    wall.wallOrientation = RulerType.North;
                }
                shouldBreak = true;
            } else if (nearlyEqual(normal.y, 0,  0.0001f)) {
                if (normal.x < 0) {
                    ruler.type = RulerType.West;
                    westRulers.add(ruler);
                    wall.wallOrientation = RulerType.West;
                } else {
                    ruler.type = RulerType.East;
                    eastRulers.add(ruler);
                    wall.wallOrientation = RulerType.East;
                }
                shouldBreak = true;
            }
            // Walls not close to either axis go to selfRulers with type left unset, and they are
            // neither filtered nor counted in any layer total.
            if (!shouldBreak) {
                Log.e("Debug", "not added: (" + normal.x + ", " + normal.y + ") ");
                Log.e("Debug", "nearly x == 0 " + nearlyEqual(normal.x, 0,  0.0001f) + ";");
                Log.e("Debug", "nearly y == 0 " + nearlyEqual(normal.y, 0,  0.0001f) + ";");
                selfRulers.add(ruler);
            }
        }
        //filter west rules
        if (westRulers.size() > 0) {
            Comparator<Ruler> westComparator = new WestComparator();
            westRulers.sort(westComparator);
            // After sorting, the first ruler is always kept; lastRulerIdx tracks the most recent
            // kept ruler that later ones are checked against.
            westRulers.get(0).shouldInclude = true;
            Log.e("Debug", "(" + westRulers.get(0).start.x + "," + westRulers.get(0).start.y
                    + ") (" + westRulers.get(0).end.x + "," + westRulers.get(0).end.y + ")");
            int lastRulerIdx = 0;
            for (int curr = 1; curr < westRulers.size(); ++curr) {
                Log.e("Debug", "(" + westRulers.get(curr).start.x + "," + westRulers.get(curr).start.y
                        + ") (" + westRulers.get(curr).end.x + "," + westRulers.get(curr).end.y + ")");
                Log.e("Debug", "diff " + (westRulers.get(curr).end.y - westRulers.get(lastRulerIdx).start.y));
                // A ruler whose end y is at or past the last kept ruler's start y, within 0.0001,
                // counts as not overlapping and is kept. Example: with the last kept start at
                // (0,5) and the current end at (1,1), 1 - 5 = -4 is an overlap, so the start x
                // values decide.
                if (westRulers.get(curr).end.y - westRulers.get(lastRulerIdx).start.y >= -0.0001f) {
                    westRulers.get(curr).shouldInclude = true;
                } else {
                    if (westRulers.get(curr).start.x < westRulers.get(lastRulerIdx).start.x) {
                        // The further-out ruler replaces the last kept one it overlaps.
                        westRulers.get(curr).shouldInclude = true;
                        westRulers.get(lastRulerIdx).shouldInclude = false;
                    } else {
                        westRulers.get(curr).shouldInclude = false;
                        // The dropped ruler does not become lastRulerIdx, so the next ruler is
                        // still compared with the kept one.
                        continue;
                    }
                }
                lastRulerIdx = curr;
            }
        }
        // Only rulers still flagged survive, and the side's layer count becomes the largest kept
        // layer; with no west rulers it stays at 0.
        ArrayList<Ruler> westRulerTmp = new ArrayList<>();
        for (Ruler r : westRulers) {
            if (r.shouldInclude) {
                westRulerTmp.add(r);
                westLayerCount = Math.max(r.layer, westLayerCount);
            }
        }
        westRulers = westRulerTmp;

        if (eastRulers.size() > 0) {
            Comparator<Ruler> eastComparator = new EastComparator();
            eastRulers.sort(eastComparator);
            eastRulers.get(0).shouldInclude = true;
            int lastRulerIdx = 0;
            for (int curr = 1; curr < eastRulers.size(); ++curr) {
                // Mirror of the west test with the y comparison reversed; on overlap the larger
                // start x wins.
                if (eastRulers.get(curr).end.y - eastRulers.get(lastRulerIdx).start.y <= 0.0001f) {
                    eastRulers.get(curr).shouldInclude = true;
                } else {
                    if (eastRulers.get(curr).start.x > eastRulers.get(lastRulerIdx).start.x) {
                        // The further-out ruler replaces the last kept one it overlaps.
                        eastRulers.get(curr).shouldInclude = true;
                        eastRulers.get(lastRulerIdx).shouldInclude = false;
                    } else {
                        eastRulers.get(curr).shouldInclude = false;
                        continue;
                    }
                }
                lastRulerIdx = curr;
            }
        }
        ArrayList<Ruler> eastRulerTmp = new ArrayList<>();
        for (Ruler r : eastRulers) {
            if (r.shouldInclude) {
                eastRulerTmp.add(r);
                eastLayerCount = Math.max(r.layer, eastLayerCount);
            }
        }
        eastRulers = eastRulerTmp;
        Log.e("Debug filter east, ", "done Filter east " + eastRulers.size());

        if (northRulers.size() > 0) {
            Comparator<Ruler> northComparator = new NorthComparator();
            northRulers.sort(northComparator);
            northRulers.get(0).shouldInclude = true;
            int lastRulerIdx = 0;
            for (int curr = 1; curr < northRulers.size(); ++curr) {
                // Same scheme along x: there is no overlap when the current end x is at or before
                // the last kept start x, within 0.0001; on overlap the smaller start y wins.
                if (northRulers.get(curr).end.x - northRulers.get(lastRulerIdx).start.x <= 0.0001f) {
                    northRulers.get(curr).shouldInclude = true;
                } else {
                    if (northRulers.get(curr).start.y < northRulers.get(lastRulerIdx).start.y) {
                        // The further-out ruler replaces the last kept one it overlaps.
                        northRulers.get(curr).shouldInclude = true;
                        northRulers.get(lastRulerIdx).shouldInclude = false;
                    } else {
                        northRulers.get(curr).shouldInclude = false;
                        continue;
                    }
                }
                lastRulerIdx = curr;
            }
        }
        ArrayList<Ruler> northRulerTmp = new ArrayList<>();
        for (Ruler r : northRulers) {
            if (r.shouldInclude) {
                northRulerTmp.add(r);
                northLayerCount = Math.max(r.layer, northLayerCount);
            }
        }
        northRulers = northRulerTmp;

        if (southRulers.size() > 0) {
            Comparator<Ruler> southComparator = new SouthComparator();
            southRulers.sort(southComparator);
            southRulers.get(0).shouldInclude = true;
            int lastRulerIdx = 0;
            for (int curr = 1; curr < southRulers.size(); ++curr) {
                // Under SouthComparator's ascending end x, the current ruler is kept outright when
                // its end x is at or past the last kept start x. Example: with the last kept ruler
                // from (4,5) to (0,5) and the current one from (6,7) to (2,7), 2 - 4 = -2
                // overlaps, and 7 > 5, so the current one is kept and the last one unflagged.
                if (southRulers.get(curr).end.x - southRulers.get(lastRulerIdx).start.x >= -0.0001f) {
                    southRulers.get(curr).shouldInclude = true;
                } else {
                    if (southRulers.get(curr).start.y > southRulers.get(lastRulerIdx).start.y) {
                        // The further-out ruler replaces the last kept one it overlaps.
                        southRulers.get(curr).shouldInclude = true;
                        southRulers.get(lastRulerIdx).shouldInclude = false;
                    } else {
                        southRulers.get(curr).shouldInclude = false;
                        continue;
                    }
                }
                lastRulerIdx = curr;
            }
        }
        ArrayList<Ruler> southRulerTmp = new ArrayList<>();
        for (Ruler r : southRulers) {
            if (r.shouldInclude) {
                southRulerTmp.add(r);
                southLayerCount = Math.max(southLayerCount, r.layer);
            }
        }
        southRulers = southRulerTmp;
    }
}
