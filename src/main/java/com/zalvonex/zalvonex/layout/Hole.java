/*
 * Represents an opening in a wall, placed by two values along that wall, and can draw or serialize
 * itself. The constructor registers the hole with its wall. draw paints the hole along a
 * horizontal line at y = 0, using start and end directly as x coordinates. putIntoLayout and
 * toJSONObject treat the same values as interpolation fractions between the wall's endpoints to
 * produce world points.
 */
package com.zalvonex.zalvonex.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.zalvonex.zalvonex.geometryLib.Point2;

import org.json.JSONException;
import org.json.JSONObject;

public class Hole {
    private Wall wall;
    float start;
    float end;
    private String openSide;
    private float height;
    private float groundClearance;
    private String type;
    private Paint mPaint;
    private static final float lineWidth = 0.01f;
    private static final float wallWidth = 0.12f;
    private String doorType;
    private String swingDirection;
    private String hingeLocation;

    /**
     * The constructor's int type indexes this array, so any value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] typeNames = {"WINDOW", "DOOR", "DOUBLE_DOOR", "SLIDE_DOOR"};

    /**
     * Constructor for Hole class
     * @param wall The wall this hole is attached
     * @param begin The beginning of the hole's relative position along the wall
     * @param end The end of the hole's relative position along the wall
     * @param leftOpen The door openning direction
     * @param height The height of hole in meters
     * @param groundClearance The distance between hole and ground
     * @param type Hole type
     */
    public Hole(Wall wall, float begin, float end, boolean leftOpen, float height, float groundClearance, int type) {
        this.wall = wall;
        this.start = begin;
        this.end = end;
        this.openSide = leftOpen ? "LEFT" : "RIGHT";
        this.height = height;
        this.groundClearance = groundClearance;
        this.type = typeNames[type];
        // The hole is handed to its wall before the door fields and paint below are set.
        wall.addHole(this);
        doorType = "single";
        swingDirection = "outward";
        hingeLocation = "left";

        mPaint = new Paint();
        // The first white line in draw depends on this initial stroke width, and draw restores the
        // width when it finishes.
        mPaint.setStrokeWidth(wallWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        mPaint.setColor(Color.WHITE);
        // A wall-width white stroke, followed by a filled rectangle inset by two line widths and
        // spanning y from 0.055 to -0.2, paints over the opening's span.
        canvas.drawLine(start, 0, end, 0, mPaint);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(start + lineWidth * 2, 0.055f, end - lineWidth * 2, -0.19999999f, mPaint);
        mPaint.setColor(Color.GRAY);
        switch (type) {
            case "WINDOW":
                mPaint.setStrokeWidth(lineWidth * 2);
                canvas.drawLine(start, 0, end, 0, mPaint);
                break;
            case "DOOR": {
                canvas.drawRect(start, lineWidth * 2, end, 0, mPaint);
                canvas.drawLine(start, 0, end, 0, mPaint);
                // LEFT draws the door leaf and swing on the positive y side, and RIGHT mirrors
                // them to negative y.
                int multiplier = openSide.equals("LEFT") ? 1 : -1;
                float doorLength = Math.abs(end - start);
                mPaint.setStrokeWidth(wallWidth * 0.5f);
                mPaint.setColor(Color.DKGRAY);
                canvas.drawLine(start, multiplier * doorLength, start, 0, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.argb(80, 255, 255, 255));
                // The arc bounds form a square of half-side doorLength centred on the hinge at
                // (start, 0). For example, start 0.2 and end 1.0 give bounds from (-0.6, -0.8) to
                // (1.0, 0.8) with a 90 degree sweep from 0 for LEFT.
                float arcStartingX = start - doorLength;
                float arcStartingY = -doorLength;
                float arcOffsetX = start + doorLength;
                float arcOffsetY = doorLength;
                // When the hole runs toward smaller x, starting at 180 degrees keeps the swing
                // facing along the opening.
                float startDegree = end > start ? 0 : 180;
                float extentDegree = 90 * multiplier;
                // The first pass fills a translucent wedge. The second pass reuses the same bounds
                // with a dashed stroke to outline the swing.
                canvas.drawArc(arcStartingX, arcStartingY, arcOffsetX, arcOffsetY, startDegree, extentDegree, true, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.GRAY);
                mPaint.setStrokeWidth(3 * lineWidth);
                mPaint.setPathEffect(new DashPathEffect(new float[]{0.1f, 0.1f}, 0));
                canvas.drawArc(arcStartingX, arcStartingY, arcOffsetX, arcOffsetY, startDegree, extentDegree, false, mPaint);
                // The paint is shared across calls, so the dash effect is cleared here to keep
                // later strokes solid.
                mPaint.setPathEffect(null);
                break;
            }
            case "DOUBLE_DOOR": {
                canvas.drawLine(start, 0, end, 0, mPaint);
                int multiplier = openSide.equals("LEFT") ? 1 : -1;
                float doorLength = Math.abs(end - start);
                float leftIndex = Math.min(start, end);
                float rightIndex = Math.max(start, end);
                float radius = doorLength / 2;
                // Each leaf is half the opening wide. The two arcs are hinged at the left and
                // right ends and sweep in opposite directions to meet in the middle.
                canvas.drawArc(leftIndex - radius, -doorLength / 2, leftIndex + radius, radius, 0, multiplier * 90, false, mPaint);
                canvas.drawArc(rightIndex - radius, -doorLength / 2, rightIndex + radius, radius, 180, -multiplier * 90, false, mPaint);
                break;
            }
            case "SLIDE_DOOR": {
                float doorLength = Math.abs(end - start);
                float smallIndex = Math.min(start, end);
                float bigIndex = Math.max(start, end);
                float radius = doorLength / 2;
                // The two panels are each half the opening wide. One sits just on the positive y
                // side at the smaller end, and the other on the negative y side at the larger end.
                canvas.drawRoundRect(smallIndex + lineWidth, 0.045f, smallIndex + radius + lineWidth * 2, 0.005f, wallWidth / 4, wallWidth / 4, mPaint);
                canvas.drawRoundRect(bigIndex - radius - lineWidth * 2, -0.045f, bigIndex - lineWidth, -0.005f, wallWidth / 4, wallWidth / 4, mPaint);
            }
        }
        // Restoring the wall-width stroke lets the next call's first white line cover the wall
        // again.
        mPaint.setStrokeWidth(wallWidth);
        canvas.restore();
    }

    /**
     * Appends world start and end points and the hole's attributes to the layout's existing
     * "holes" array. If that array is missing or a put fails, the JSONException is printed and the
     * hole is left out.
     */
    void putIntoLayout(JSONObject layout) {
        try {
            JSONObject hole = new JSONObject();
            hole.put("start", (Point2.lerp(wall.start, wall.end, start)).toJSONObject());
            hole.put("end", (Point2.lerp(wall.start, wall.end, end)).toJSONObject());
            hole.put("openSide", openSide);
            hole.put("height", height);
            hole.put("groundClearance", groundClearance);
            hole.put("type", type);
            layout.getJSONArray("holes").put(hole);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject hole = new JSONObject();
        hole.put("type", type);
        Point2 startPoint = Point2.lerp(wall.start, wall.end, start);
        Point2 endPoint = Point2.lerp(wall.start, wall.end, end);
        // u is the hole's distance along the wall from its start. For a wall from (0,0) to (3,4)
        // and a hole starting at (0.6,0.8), u is 1.
        float u = startPoint.distance(wall.start);
        // v is the height of the hole's bottom edge above the ground.
        float v = groundClearance;
        hole.put("u", u);
        hole.put("v", v);
        // The width is the world distance between the interpolated endpoints, not the difference
        // of the fractions.
        hole.put("width", endPoint.distance(startPoint));
        hole.put("height", height);
        if (this.type != "WINDOW") {
            hole.put("doorType", doorType);
            hole.put("swingDirection", swingDirection);
            hole.put("hingeLocation", hingeLocation);
        }
        return hole;
    }
}
