/*
 * A straight wall between two points of a Room: the constructor registers the wall with its room
 * and stores its length and its direction in degrees. Holes attached to the wall are drawn in the
 * wall's own frame, where the origin is the start point and the x axis points toward the end. For
 * export, putIntoLayout appends the endpoints to the layout's "walls" array and then lets each
 * hole add itself.
 */
package com.zalvonex.zalvonex.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvonex.zalvonex.geometryLib.Point2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wall {
    /**
     * Stroke width given to the paint in the constructor.
     */
    private static final float defaultWidth = 0.16f;
    public ArrayList<Hole> holes;
    public RulerType wallOrientation;

    Point2 start;
    Point2 end;
    float length;
    // the local angle of 0 degree direction corresponds to pointing from start to end.
    float direction;

    private Room room;
    private Paint mPaint;


    public float getHeight() {
        return room.getHeight();
    }

    /**
     * The wall is added to the room before length and direction are computed. For example, (0,0)
     * to (3,4) gives a length of 5 and a direction of atan2(4,3), about 53.13 degrees.
     */
    public Wall(Room r, float x1, float y1, float x2, float y2){
        holes = new ArrayList<>();
        room = r;
        start = new Point2(x1,y1);
        end = new Point2(x2,y2);
        room.addWall(this);
        float dx = x2 - x1;
        float dy = y2 - y1;
        length = (float) Math.hypot(dx,dy);
        direction = (float) Math.toDegrees(Math.atan2(dy, dx));

        mPaint = new Paint();
        mPaint.setStrokeWidth(defaultWidth);
    }

    /**
     * A hole already in the list, as judged by equals, is not added a second time.
     */
    void addHole(Hole h){
        if (holes.contains(h))
            return;
        holes.add(h);
    }

    public void move(float dx, float dy){
        start.move(dx,dy);
        end.move(dx,dy);
    }

    /**
     * Both endpoints rotate about the pivot (px, py), and direction is turned by the same angle so
     * that draw stays aligned with the wall.
     */
    public void rotate(float deg, float px, float py){
        start.rotate(deg,px,py);
        end.rotate(deg,px,py);
        direction = (direction + deg) % 360;
    }

    public void draw(Canvas canvas){
        Point2 center = Point2.lerp(start, end, 0.5f);
        Point2 outDirection = new Point2(end.x - start.x, end.y - start.y);
        outDirection.rotate(90);
        Point2 fromRoomCenter = new Point2(center.x - room.center.x, center.y - room.center.y);
        if (Point2.dot(fromRoomCenter, outDirection) < 0)
            outDirection.scale(-1,-1);

        // The canvas is saved and restored so the translation and rotation do not affect later
        // drawing.
        canvas.save();
        canvas.translate(start.x, start.y);
        canvas.rotate(direction);
        for (Hole h: holes){
            h.draw(canvas);
        }
        canvas.restore();
    }

    void putIntoLayout(JSONObject layout){
        try {
            JSONObject wall = new JSONObject();
            wall.put("start", start.toJSONObject());
            wall.put("end", end.toJSONObject());
            // The layout must already hold a "walls" array. Otherwise a JSONException is thrown
            // and printed, and neither the wall nor its holes are added.
            layout.getJSONArray("walls").put(wall);
            for (Hole h: holes)
                h.putIntoLayout(layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the holes are serialized here, not the wall's endpoints.
     */
    public JSONArray toJSONArray() throws JSONException {
        JSONArray holesN = new JSONArray();
        for (Hole h: holes)
            holesN.put(h.toJSONObject());
        return holesN;
    }
}
