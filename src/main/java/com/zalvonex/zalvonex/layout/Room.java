/*
 * Holds one room as an ordered ring of walls, the last wrapping round to the first, and derives a
 * drawing path, bounding box and center from them. buildFromString parses a text layout into a
 * room. When asked, it sends the corners to a floorplan correction service through adjust and then
 * turns the room with adjustRotate; in every case it rebuilds the path and fills rulerSystem.
 * Anything that reads path, bound or center relies on updatePath having run since the last wall
 * change; move and rotate call it themselves. The remaining methods read the walls to draw,
 * hit-test, place labels or export JSON.
 */
package com.zalvonex.zalvonex.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.zalvonex.zalvonex.geometryLib.Point2;
import com.zalvonex.zalvonex.geometryLib.Vector2;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;
import com.zalvonex.zalvonex.utils.BooleanFunction;
import com.zalvonex.zalvonex.utils.RoomFunction;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room {
    private final String TAG = "Room";
    public float height;
    public Path path;
    /**
     * Order matters: neighbouring entries share a corner, and the index arithmetic in adjust and
     * computeInnerCornerPoints wraps from the last wall to the first.
     */
    public ArrayList<Wall> walls = new ArrayList<Wall>();
    public RulerSystem rulerSystem = new RulerSystem();
    String[] houseImages = new String[8];
    /**
     * Offset built up by move and rotate and written out by putIntoLayout; the walls are moved
     * separately from it.
     */
    private Point2 position;
    /**
     * Stays null until updatePath first runs, so rotate(float) and getTagPosition need a path to
     * have been built.
     */
    Point2 center;
    /**
     * Filled by updatePath; it is an empty rectangle before that, which makes contain reject every
     * point.
     */
    RectF bound = new RectF();
    private Paint wallPaint;
    private Paint roomPaint;

    /**
     * Both constructors are private, so rooms are made only by buildFromString.
     */
    private Room(int type, float height) {
        this.height = height;
        position = new Point2();
        wallPaint = new Paint();
        wallPaint.setStrokeWidth(0.12f);
        wallPaint.setStyle(Paint.Style.STROKE);
        roomPaint = new Paint();
        roomPaint.setColor(0x880000ff);
        roomPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Used for Room lines that carry an extra token before the height; the token itself is not
     * stored.
     */
    private Room(String id, float height) {
        this(0x11, height);
    }

    /**
     * A wall already in the list is skipped, so registering the same wall twice leaves one entry.
     */
    void addWall(Wall wall) {
        if (walls.contains(wall))
            return;
        walls.add(wall);
    }

    /**
     * Walks the walls from last to first and emits each one's start, so the vertices come out in
     * the reverse order of walls; with walls A, B, C the array is C.start, B.start, A.start.
     */
    public JSONArray getRoomVertices() throws JSONException {
        JSONArray points = new JSONArray();
        for (int index = walls.size() - 1; index >= 0; --index) {
            Wall cwall = walls.get(index);
            JSONObject point = new JSONObject();
            point.put("x", cwall.start.x);
            point.put("y", cwall.start.y);
            points.put(point);

        }
        return points;
    }

    /**
     * For each wall, takes the corner at its start and places a point 1.25 units from it along the
     * bisector of the two directions leaving that corner: back along the previous wall and forward
     * along this one. An empty walls list yields an empty result, and a single wall is paired with
     * itself.
     */
    public ArrayList<Point2> computeInnerCornerPoints() {
        ArrayList<Point2> points = new ArrayList<>();
        int n = walls.size();
        for (int i = 0; i < n; i++) {
            // Corner 0 pairs with the last wall, closing the ring; the body matches the general
            // branch below.
            if (i == 0) {
                Wall prevWall = walls.get(n - 1);
                Wall currWall = walls.get(i);
                float prevDx = prevWall.start.x - prevWall.end.x;
                float prevDy = prevWall.start.y - prevWall.end.y;
                double prevAngle = Math.atan2(prevDy, prevDx);
                float currDx = currWall.end.x - currWall.start.x;
                float currDy = currWall.end.y - currWall.start.y;
                double currAngle = Math.atan2(currDy, currDx);
                double centerAngle = prevAngle + (currAngle - prevAngle) * 0.5;
                double diffAngle = Math.abs(currAngle - prevAngle);
                // The same correction as the other corners: directions π or more apart.
                if (diffAngle >= Math.PI) {
                    centerAngle += Math.PI;
                }
                double xx = currWall.start.x + Math.cos(centerAngle)*1.25;
                double yy = currWall.start.y + Math.sin(centerAngle)*1.25;
                Point2 cornerPoint = new Point2((float)xx, (float)yy);
                points.add(cornerPoint);
            } else {
                Wall prevWall = walls.get(i - 1);
                Wall currWall = walls.get(i);
                float prevDx = prevWall.start.x - prevWall.end.x;
                float prevDy = prevWall.start.y - prevWall.end.y;
                Vector2 prevVec = new Vector2(prevDx, prevDy);
                double prevAngle = Math.atan2(prevDy, prevDx);
                Log.d(TAG, String.format("prevAngle = %f", prevAngle));
                float currDx = currWall.end.x - currWall.start.x;
                float currDy = currWall.end.y - currWall.start.y;
                Vector2 currVec = new Vector2(currDx, currDy);
                double currAngle = Math.atan2(currDy, currDx);
                Log.d(TAG, String.format("nextAngle"));
                double diffAngle = currAngle - prevAngle;
                double diffAngleAbs = Math.abs(diffAngle);
                double centerAngle = prevAngle + (diffAngle) * 0.5;
                // atan2 gives angles in (-π, π], so a plain average can point the opposite way.
                // Example: prevAngle 3π/4 and currAngle -3π/4 average to 0, but they differ by
                // 3π/2, so π is added and the bisector lands at π, midway through the smaller gap.
                if (diffAngleAbs >= Math.PI) {
                    centerAngle += Math.PI;
                }
                Log.d(TAG, String.format("centerAngle = %f", centerAngle));
                double xx = currWall.start.x + Math.cos(centerAngle)*1.25;
                double yy = currWall.start.y + Math.sin(centerAngle)*1.25;
                Point2 cornerPoint = new Point2((float)xx, (float)yy);
                points.add(cornerPoint);
            }
        }
        return points;
    }

    /**
     * Places one point per wall, 1.0 unit from its midpoint and perpendicular to it, on the side
     * reached by turning the wall's direction by -π/2. Example: a wall from (0,0) to (2,0) has
     * angle 0, so rad is -π/2 and the point is (1,-1). Which side that is relative to the room's
     * inside depends on the walls' winding.
     */
    public ArrayList<Point2> computeInnerWallPoints() {
        ArrayList<Point2> points = new ArrayList<>();
        int n = walls.size();
        for (int i = 0; i < n; i++) {
            Wall wall = walls.get(i);
            Point2 a = wall.start;
            Point2 b = wall.end;
            float mid_x = a.x * 0.5f + b.x * 0.5f;
            float mid_y = a.y * 0.5f + b.y * 0.5f;
            double rad = Math.atan2(b.y - a.y, b.x - a.x) - (Math.PI / 2);
            double move_rate = 1.0;
            double xx = mid_x + Math.cos(rad)*move_rate;
            double yy = mid_y + Math.sin(rad)*move_rate;
            points.add(new Point2((float)xx, (float)yy));
        }
        return points;
    }

    /**
     * Rebuilds path from wall 0's start through every wall's end, so only the ends of later walls
     * are used and any gap to the next wall's start is bridged by the line. close() joins the last
     * end back to the first start. With no walls the path is left empty, and bound and center keep
     * their earlier values.
     */
    void updatePath() {
        path = new Path();
        if (walls.isEmpty()) {
            return;
        }
        Wall first_wall = walls.get(0);
        path.moveTo(first_wall.start.x, first_wall.start.y);
        for (Wall wall : walls) {
            path.lineTo(wall.end.x, wall.end.y);
        }
        path.close();
        path.computeBounds(bound, true);
        center = new Point2(bound.centerX(), bound.centerY());
    }

    /**
     * Shifts position and every wall by the same amount, then rebuilds path, bound and center so
     * that readers see the new place.
     */
    public void move(float dx, float dy) {
        position.x += dx;
        position.y += dy;
        for (Wall wall : walls) {
            wall.move(dx, dy);
        }
        updatePath();
    }

    /**
     * Turns position and every wall about (px, py), then rebuilds the path; adjustRotate calls it
     * with an angle in degrees.
     */
    public void rotate(float angle, float px, float py) {
        position.rotate(angle, px, py);
        for (Wall wall : walls) {
            wall.rotate(angle, px, py);
        }
        updatePath();
    }

    /**
     * Turns about the bounding-box center, which needs updatePath to have set center.
     */
    public void rotate(float angle) {
        rotate(angle, center.x, center.y);
    }

    /**
     * Strokes the outline. When highlightWallIdx is 0 or more, that wall is then overdrawn as a
     * thicker line; an index of -1, or one past the last wall, draws no highlight. Each wall's
     * start then gets a white filled dot with a black ring, drawn before the wall itself.
     */
    public void draw(Canvas canvas, int highlightWallIdx) {
        canvas.drawPath(path, wallPaint);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (highlightWallIdx > -1) {
            paint.setStrokeWidth(0.2f);
            paint.setColor(0xff0000ff);
            int wall_idx = 0;
            for (Wall wall : walls) {
                if (wall_idx == highlightWallIdx) {
                    canvas.drawLine(wall.start.x, wall.start.y, wall.end.x, wall.end.y, paint);
                }
                ++wall_idx;
            }
        }
        for (Wall wall : walls) {
            // The style is reset on every pass because the ring step below leaves the shared paint
            // in STROKE.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0.04f);
            paint.setColor(0xffffffff);
            canvas.drawCircle(wall.start.x, wall.start.y, 0.1f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff000000);
            canvas.drawCircle(wall.start.x, wall.start.y, 0.1f, paint);
            wall.draw(canvas);
        }
    }

    /**
     * Both sizes come from bound as of the last updatePath.
     */
    public float getLayoutHeight() {
        return bound.height();
    }

    public float getLayoutWidth() {
        return bound.width();
    }

    public float getHeight() {
        return height;
    }

    /**
     * Sends the corners, with a convex flag per corner, to the correction service and, on reply,
     * moves the walls to the returned corners. onCompletion gets true only when a reply was
     * applied.
     */
    private void adjust(BooleanFunction onCompletion) {
        int wall_count = walls.size();
        // With fewer than three walls it returns before any request, and onCompletion is not
        // called.
        if (wall_count < 3) {
            return;
        }
        // Closes the ring: the last wall's end is moved onto the first wall's start before the
        // corners are collected.
        walls.get(wall_count - 1).end.set(walls.get(0).start);

        final Gson gson = new Gson();

        LayoutAdjustmentMessage msg = new LayoutAdjustmentMessage();
        int index = 0;
        for (Wall wall : walls) {
            ArrayList<Float> point = new ArrayList<>();
            point.add(wall.start.x);
            point.add(wall.start.y);
            msg.points.add(point);
            Vector2 vector = new Vector2(wall.end.x - wall.start.x, wall.end.y - wall.start.y);
            // (size + index - 1) % size picks the previous wall and wraps index 0 to the last one;
            // with 4 walls, index 0 gives 3.
            Wall prevWall = walls.get((walls.size() + index - 1) % walls.size());
            Vector2 prevVec = new Vector2(prevWall.start.x - prevWall.end.x, prevWall.start.y - prevWall.end.y);
            // The cross product of the reversed previous direction with this wall's direction
            // decides the flag; a zero cross, as at a straight joint, counts as convex.
            float cross = prevVec.cross(vector);
            msg.convex.add(cross >= 0);
            ++index;
        }

        String request = gson.toJson(msg);

        JSONObject jsonRequest;

        try {
            jsonRequest = new JSONObject(request);
            VolleyNetManager.getInstance(null).correctFloorplan(jsonRequest, response -> {
                LayoutAdjustmentReturnMessage respondMsg
                        = gson.fromJson(response.toString(), LayoutAdjustmentReturnMessage.class);
                // Reply point i is both this wall's start and the previous wall's end, so each
                // corner moves once for both walls and the ring stays joined. The reply is read as
                // one [x, y] pair per wall, in the order sent.
                for (int i = 0; i < walls.size(); ++i) {
                    walls.get(i).start.x = respondMsg.points.get(i).get(0);
                    walls.get(i).start.y = respondMsg.points.get(i).get(1);
                    walls.get((walls.size() + i - 1) % walls.size()).end.x = respondMsg.points.get(i).get(0);
                    walls.get((walls.size() + i - 1) % walls.size()).end.y = respondMsg.points.get(i).get(1);
                }
                onCompletion.run(true);
            }, error -> {
                Log.e(TAG, error.toString());
                onCompletion.run(false);

            });

        } catch (Exception e) {
            // A failure while building the JSON request or handing it to the network manager
            // reports false.
            onCompletion.run(false);
        }
    }

    /**
     * Works out each wall's heading in degrees and picks the longest wall; on a tie the first one
     * wins, since the test is strict. The whole room then turns by minus that heading about the
     * wall's start. Example: if the longest wall runs from (0,0) to (0,3), its heading is 90 and
     * the room turns by -90. Needs at least one wall.
     */
    private void adjustRotate() {
        walls.get(0).direction
                = (float) Math.toDegrees(Math.atan2(walls.get(0).end.y - walls.get(0).start.y, walls.get(0).end.x - walls.get(0).start.x));
        float direction = walls.get(0).direction;
        float maxLen = walls.get(0).length;
        Point2 rotateAnchorPoint = walls.get(0).start;
        for (Wall wall : walls) {
            wall.direction
                    = (float) Math.toDegrees(Math.atan2(wall.end.y - wall.start.y, wall.end.x - wall.start.x));
            if (wall.length > maxLen) {
                direction = wall.direction;
                maxLen = wall.length;
                rotateAnchorPoint = wall.start;
            }
        }
        // The anchor's x and y are read before rotate runs, so turning that same start point
        // during the call does not shift the pivot.
        rotate(-direction, rotateAnchorPoint.x, rotateAnchorPoint.y);
    }

    //Checks if a point is on the layout or not
    public boolean contain(float x, float y) {
        // bound is a cheap first reject and must be current, so updatePath must have run after the
        // last change.
        if (!bound.contains(x, y)) {
            return false;
        }
        boolean contain = false;
        for (Wall wall : walls) {
            //Does the ray cast horizontally across the line segment
            boolean cond1 = wall.end.y  > y;
            boolean cond2 = wall.start.y > y;
            // The strict > on both ends makes a corner lying exactly on the ray count for only one
            // of its two walls, and it guarantees that start.y differs from end.y in the division
            // below.
            if (cond1 != cond2) { //Does this line cross the ray
                //Calculate the x coordinate where the ray crosses the line
                float xCross = (wall.start.x - wall.end.x) * (y - wall.end.y)
                        / (wall.start.y - wall.end.y) + wall.end.x;
                //If that point is to the right of our test point, toggle the inside flag
                if (x < xCross) {
                    // Example: in the square from (0,0) to (2,2), the point (1,1) is crossed by
                    // the right wall at x 2 only, giving one toggle, so it is inside.
                    contain = !contain;
                }
            }
        }
        return contain;
    }

    public Point2 getCenterPoint() {
        return center;
    }

    Path getLayoutPath() {
        return path;
    }

    /**
     * Returns a label spot 0.3 units outside bound. Index 0 is below the center, and the indexes
     * go round through the bottom-right corner, right side, top-right, top, top-left and left side
     * to 7 at the bottom-left; bottom means the larger y. Any other index returns the center
     * object itself, not a copy.
     */
    Point2 getTagPosition(int index) {
        switch (index) {
            case 0:
                return new Point2(center.x, bound.bottom + 0.3f);
            case 1:
                return new Point2(bound.right + 0.3f, bound.bottom + 0.3f);
            case 2:
                return new Point2(bound.right + 0.3f, center.y);
            case 3:
                return new Point2(bound.right + 0.3f, bound.top - 0.3f);
            case 4:
                return new Point2(center.x, bound.top - 0.3f);
            case 5:
                return new Point2(bound.left - 0.3f, bound.top - 0.3f);
            case 6:
                return new Point2(bound.left - 0.3f, center.y);
            case 7:
                return new Point2(bound.left - 0.3f, bound.bottom + 0.3f);
            default:
                return center;
        }
    }

    /**
     * Appends a room entry holding only position to the layout's existing rooms array, then lets
     * each wall add itself. If layout has no rooms array, the JSONException is printed and no
     * walls are added.
     */
    void putIntoLayout(JSONObject layout) {
        try {
            JSONObject room = new JSONObject();
            room.put("position", position.toJSONObject());
            layout.getJSONArray("rooms").put(room);
            for (Wall wall : walls) {
                wall.putIntoLayout(layout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "Room", "Wall" and "Hole" lines and ignores other leading tokens. A Room line of type
     * 0x11 has an extra token before the height. A Hole binds to the most recent Wall. The
     * callback runs after adjust reports, on success and failure alike; without adjust the room
     * is built as read, neither corrected nor rotated, and handed on at once.
     */
    public static void buildFromString(String layoutString, boolean adjust,
                                       RoomFunction onCompletion) {
        // Tokens are split on single spaces, so a doubled space gives an empty token that the
        // number parsers reject.
        String[] lines = layoutString.trim().split("\n");
        Wall currWall = null;
        Room room = null;
        for (String line : lines) {
            String[] parts = line.trim().split(" ");
            if (parts[0].equals("Room")) { //Create a Room
                int type = Integer.parseInt(parts[1]);
                if (type == 0x11) {
                    room = new Room(parts[2], Float.parseFloat(parts[3]));
                } else {
                    room = new Room(type, Float.parseFloat(parts[2]));
                }
            } else if (parts[0].equals("Wall")) { //Create a Wall
                // The second and fourth numbers are negated, which flips the y axis of the input.
                // A Wall line before any Room line passes a null room.
                currWall = new Wall(room, Float.parseFloat(parts[1]), -Float.parseFloat(parts[2]),
                        Float.parseFloat(parts[3]), -Float.parseFloat(parts[4]));
            } else if (parts[0].equals("Hole")) { //Create a Hole
                // parts[3] goes through Boolean.parseBoolean, so anything other than true,
                // ignoring case, reads as false.
                new Hole(currWall, Float.parseFloat(parts[1]),
                        Float.parseFloat(parts[2]), Boolean.parseBoolean(parts[3]),
                        Float.parseFloat(parts[4]), Float.parseFloat(parts[5]),
                        Integer.parseInt(parts[6]));
            }
        }
        // A final copy is needed because room is reassigned in the loop, and the lambda below may
        // only capture effectively final locals.
        final Room rres = room;
        if (adjust) {
            // The callback ignores success. Rulers are assembled after adjustRotate because
            // RulerSystem files walls by how closely they line up with the axes, which depends on
            // the final rotation.
            room.adjust(success -> {
                rres.updatePath();
                rres.adjustRotate();
                rres.rulerSystem.assembleRulers(rres);
                onCompletion.run(rres);
            });
        } else {
            rres.updatePath();
            rres.rulerSystem.assembleRulers(rres);
            onCompletion.run(rres);
        }
    }

    /**
     * Each entry pairs the wall's index in walls, starting at 0, with that wall's holes.
     */
    public JSONArray wallsToJSONArray() throws JSONException {
        JSONArray walls = new JSONArray();
        int id = 0;
        for (Wall wall : this.walls) {
            JSONObject wallInfo = new JSONObject();
            wallInfo.put("id", id);
            wallInfo.put("holes", wall.toJSONArray());
            walls.put(wallInfo);
            ++id;
        }
        return walls;
    }

    /**
     * Field names are the JSON keys Gson maps; the reply must carry points as [x, y] pairs.
     */
    class LayoutAdjustmentReturnMessage {
        public ArrayList<ArrayList<Float>> points;

        public LayoutAdjustmentReturnMessage() {
            points = new ArrayList<>();
        }
    }

    /**
     * Serialised by Gson into the request, so renaming a field changes its JSON key.
     */
    class LayoutAdjustmentMessage {
        public ArrayList<ArrayList<Float>> points;
        public ArrayList<Boolean> convex;

        public LayoutAdjustmentMessage() {
            points = new ArrayList<>();
            convex = new ArrayList<>();
        }
    }
}
