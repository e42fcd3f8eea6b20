package com.zalvonex.zalvonex.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvonex.zalvonex.geometryLib.Point2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 15's room: read from the measured text, its openings, corners and rulers. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /** Builds a room without the server correction; points are x, y pairs as the room holds them. */
    private static Room build(float[] points, String extraLines) {
        StringBuilder text = new StringBuilder("Room 17 MyRoom 2.5\n");
        for (int i = 0; i < points.length; i += 2) {
            int j = (i + 2) % points.length;
            // The text's y is negated on reading.
            text.append("Wall ").append(points[i]).append(' ').append(-points[i + 1]).append(' ')
                    .append(points[j]).append(' ').append(-points[j + 1]).append('\n');
            if (i == 2) text.append(extraLines);
        }
        Room[] built = new Room[1];
        Room.buildFromString(text.toString(), false, room -> built[0] = room);
        assertNotNull("the room is handed on without the correction", built[0]);
        return built[0];
    }

    @Test
    public void roomReadWithoutCorrectionKeepsItsHoleAndInnerCorners() throws Exception {
        // A 4 x 4 square whose first corner is (4, 4); the second wall, from (0, 4) down to (0, 0),
        // has an opening 1 to 2 m from its start.
        Room room = build(new float[]{4, 4, 0, 4, 0, 0, 4, 0}, "Hole 1 2 true 2 0 1\n");
        assertEquals(4, room.walls.size());
        assertEquals(1, room.walls.get(1).toJSONArray().getJSONObject(0).getDouble("u"), 1e-4);

        List<Point2> corners = room.computeInnerCornerPoints();
        for (int i = 0; i < corners.size(); i++) {
            assertTrue("corner " + i, room.contain(corners.get(i).x, corners.get(i).y));
        }
    }

    @Test
    public void theFurtherOutOfTwoOverlappingWallsKeepsTheRulerOnEachSide() {
        // A square with a slot down from its top: on the west side the slot's wall (x = 2, y 0..3)
        // overlaps the outer wall (x = 0, y 1..4), which comes after it in ruler order. Turned a
        // quarter at a time, the same shape tests the north, east and south sides.
        float[] shape = {0, 1, 1, 1, 1, 3, 2, 3, 2, 0, 4, 0, 4, 4, 0, 4};
        float[] outerStart = {0, 4};
        for (int turn = 0; turn < 4; turn++) {
            RulerSystem rulers = build(shape, "").rulerSystem;
            List<Ruler> side = Arrays.asList(rulers.westRulers, rulers.northRulers, rulers.eastRulers,
                    rulers.southRulers).get(turn);
            assertEquals("turn " + turn, 1, side.size());
            assertEquals("turn " + turn, outerStart[0], side.get(0).start.x, 1e-4f);
            assertEquals("turn " + turn, outerStart[1], side.get(0).start.y, 1e-4f);
            // a quarter turn: (x, y) -> (-y, x)
            for (float[] p : new float[][]{shape, outerStart}) {
                for (int i = 0; i < p.length; i += 2) {
                    float x = p[i];
                    p[i] = -p[i + 1];
                    p[i + 1] = x;
                }
            }
        }
    }
}
