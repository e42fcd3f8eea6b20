/*
 * Shows a room's floor plan as an editable Android view and can export it as a PNG image. setRoom
 * stores the Room. onLayout fits its bounds into the view and moves the room so its centre is at
 * the origin. onDraw sets up a centre, scale and translate transform, then mDraw paints dimension
 * rulers, the tiled floor and the walls, all in layout units. Touches go back through
 * screen2layout: a press near a wall selects it and asks the hosting activity for a length, a drag
 * slides axis-aligned walls, and setSelectedWallLength resizes the selected wall while moving the
 * corners it shares with its neighbours. generateLayoutImage runs the same mDraw on an off-screen
 * bitmap, and toJSONObject passes the room to its own serialiser.
 */
package com.zalvonex.zalvonex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;
import com.zalvonex.zalvonex.geometryLib.Point2;
import com.zalvonex.zalvonex.geometryLib.Scale;
import com.zalvonex.zalvonex.geometryLib.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room geometry, rulers and touch points are all kept in layout units. Pixels appear only in the
 * canvas transform built in onDraw and in its inverse, screen2layout. The view edits the room's
 * walls in place, and each wall edit here is followed by room.updatePath, requestLayout and
 * postInvalidate, so the outline, the fitted scale and the picture stay in step.
 */
public class LayoutView extends View {
    private String TAG = "Layout";
    private Room room = null;
    /**
     * Pixels per layout unit. onLayout recomputes it on every layout pass that has a room, so the
     * 100 set here only holds until the first such pass.
     */
    private float mainScale = 100;
    /**
     * Offset in layout units, applied after the scale in onDraw and removed in screen2layout.
     * onLayout resets it to 0, and generateLayoutImage adds the old layout centre to it.
     */
    private float mainTranslateX = 0;
    private float mainTranslateY = 0;
    /**
     * Bounds of layoutPath in layout units, refreshed by updateRoomLayout. drawRuler and mDraw
     * place the outer ruler layers relative to its edges, and onLayout fits it into the view.
     */
    private RectF layoutBound = new RectF();
    /**
     * Margin in layout units added on each side of the exported image. At the export resolution of
     * 300 px per unit this is 540 px.
     */
    private static final float padding = 1.8f;
    /**
     * Centre of layoutBound. onLayout and generateLayoutImage move the room by its negative to
     * bring the outline back around the origin.
     */
    private Point2 layoutCenter = new Point2();
    private boolean rotating = false;
    /**
     * Index into room.walls of the selected wall, or -1 when no wall is selected. It is passed to
     * room.draw for highlighting and read by drags and by setSelectedWallLength.
     */
    private int wallSelected = -1;
    /**
     * Set by a press that hits a wall, and cleared by ACTION_UP or by a press that misses.
     * ACTION_MOVE events move walls only while it is set.
     */
    private boolean dragging = false;
    /**
     * Last touch position in layout units. Each ACTION_MOVE shifts the selected wall by the
     * difference from it and then overwrites it.
     */
    private float moveX = 0;
    private float moveY = 0;

    private DropDownAnim anim;
    /**
     * False until setRoom runs. onDraw draws the room only once this is true.
     */
    boolean isReady = false;
    //for furniture
    public List<String> furnitureImages = new ArrayList<>();

    private Paint rotateCenterPaint;

    private ScaleGestureDetector scaleGestureDetector;
    private Paint rulerPaint;
    private GestureDetector gestureDetector;

    /**
     * Copy of the last image rendered by generateLayoutImage. It stays null until that runs, and
     * getLayoutBitmap returns it.
     */
    Bitmap layoutBitmap;

    private LengthAdjustmentView lengthAdjustmentView;

    public LayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rendering goes through a software layer, the same kind of bitmap-backed Canvas that
        // generateLayoutImage draws into for export.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        layoutPath = new Path();
        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.room);
        Drawable img = context.getDrawable(R.drawable.ic_image);
        // The drawable is rasterised once into an ARGB_8888 bitmap at its intrinsic size, so it
        // can later be drawn as a plain Bitmap.
        imageIcon = Bitmap.createBitmap(img.getIntrinsicWidth(), img.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageIcon);
        img.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        img.draw(canvas);
        rotateCenterPaint = new Paint();
        rotateCenterPaint.setColor(0xAAFF0000);
        // This field paint draws the room outline and the floor fill in mDraw. The ruler helpers
        // are given mDraw's local rulerpaint instead, under a parameter that shares this name.
        rulerPaint = new Paint();
        rulerPaint.setTextSize(20);
        rulerPaint.setStrokeWidth(0.01f);
        rulerPaint.setTextAlign(Paint.Align.CENTER);
        lengthAdjustmentView = findViewById(R.id.layout_adjust_length);
    }

    /**
     * Follows the chain of ContextWrapper base contexts until one of them is an Activity. It
     * returns null if the chain ends first, and openPicker casts the result directly.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * The bound is computed here as well as in onLayout, because generateLayoutImage may run
     * before the next layout. isReady switches onDraw from the empty state to drawing the room.
     */
    public void setRoom(Room layout) {
        room = layout;
        updateRoomLayout();
        // requestLayout schedules onLayout, which fits mainScale to the new room and recentres it.
        requestLayout();
        isReady = true;
        postInvalidate();
    }

    /**
     * Returns null until generateLayoutImage has run. After that it returns the immutable copy
     * made by the latest export.
     */
    public Bitmap getLayoutBitmap() {
        return layoutBitmap;
    }

    /**
     * True only when all eight slots of room.houseImages hold a value; the first empty slot ends
     * the scan with false. room is dereferenced without a check, so setRoom must come first.
     */
    public boolean checkLayoutImage() {
        for (int i = 0; i < 8; i++) {
            if (room.houseImages[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds layoutPath as the union of a fresh empty path with the room's path, which gives a
     * separate copy of the outline. It then takes exact bounds (the true flag) and their centre.
     * Example: an outline spanning (-1, -2) to (7, 4) gives an 8 x 6 bound centred at (3, 1).
     */
    private void updateRoomLayout() {
        layoutPath = new Path();
        layoutPath.op(room.getLayoutPath(), Path.Op.UNION);
        layoutPath.computeBounds(layoutBound, true);
        layoutCenter.set(layoutBound.centerX(), layoutBound.centerY());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (room != null) {
            // The bound and centre are taken from the room as it is now, so a wall resized or
            // dragged since the last layout is fitted too.
            updateRoomLayout();
            // Fits the layout plus one unit of margin per side into the view. Example: 1080x1920
            // px with an 8x6 bound gives min(1080 / 10, 1920 / 8) = 108 px per layout unit.
            mainScale = Math.min((right - left) / (layoutBound.width() + 2f), (bottom - top) / (layoutBound.height() + 2f));
            // Recentres the room itself on the origin. The bound is then recomputed, so the new
            // centre is about (0, 0).
            room.move(-layoutCenter.x, -layoutCenter.y);
            // The room itself is now centred, so no extra offset is kept. This also drops any
            // shift that generateLayoutImage added to these fields.
            mainTranslateX = 0;
            mainTranslateY = 0;
            updateRoomLayout();
        }
    }

    /* draw section */
    private Path layoutPath;
    Bitmap placeholder;
    Bitmap imageIcon;
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isReady) {
            int offset = 0;
            if (canvas.getWidth() >= canvas.getHeight()) {
                offset = (canvas.getWidth() - canvas.getHeight()) / 2;
            }
            else {
                offset = (canvas.getHeight() - canvas.getWidth()) / 2;
            }

        }
        else {
            // Two screen pixels wide once the scale applied below divides it back out.
            rulerPaint.setStrokeWidth(2 / mainScale);
            canvas.save();
            // The order matters. The origin first moves to the view centre, then one layout unit
            // becomes mainScale pixels, then mainTranslate shifts in layout units. screen2layout
            // undoes these three steps in reverse.
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(mainScale, mainScale);
            canvas.translate(mainTranslateX, mainTranslateY);

            // 0.05 is the label scale: ruler text of size 6 becomes 0.3 layout units tall, about
            // 32 px at mainScale 108.
            mDraw(canvas, 0.05f);

            canvas.restore();
        }

    }

    private void drawArrow(Canvas canvas, Point2 start, Point2 end, Paint paint) {
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        Vector2 dir = new Vector2(end.x - start.x, end.y - start.y);
        Vector2 normal = new Vector2(dir.y, -dir.x);
        normal.normalize();
        Point2 center = new Point2(start.x * 0.2f + end.x * 0.8f, start.y * 0.2f + end.y * 0.8f);
        Point2 arrowhead1 = new Point2(center.x + normal.x * 0.3f, center.y + normal.y * 0.3f);
        Point2 arrowhead2 = new Point2(center.x - normal.x * 0.3f, center.y - normal.y * 0.3f);
        Path path = new Path();
        path.moveTo(end.x, end.y);
        path.lineTo(arrowhead1.x, arrowhead1.y);
        path.lineTo(arrowhead2.x, arrowhead2.y);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns a rotation in degrees for canvas.rotate, used to turn labels along free rulers.
     * Axis-aligned vectors are handled by the two special-case blocks. For an off-axis vector with
     * negative x, adding 180 gives the angle of the opposite vector, so a label on a leftward
     * segment turns the same way as one on a rightward segment. Example: (-1, 1) gives atan2 135,
     * plus 180 is 315. (1, -1) gives -45, plus 360 is also 315.
     */
    double vectorAngle(Vector2 v)
    {
        double dangle;

        if (v.x == 0.0) {                /* special cases */
            if (v.y > 0.0)
                return 90.0;
            else if (v.y == 0.0)
                return 0.0;
            else return 270.0;
        }
        else if (v.y == 0.0)        /* special cases */
            return (v.x >= 0.0) ? 0.0 : 180.0;
        dangle = Math.toDegrees(Math.atan2(v.y,v.x));
        if ((v.x < 0 && v.y < 0) || (v.x < 0))
            dangle += 180;
        else if (v.y < 0)
            dangle += 90 + 270;
        return  dangle;
    }

    /**
     * Draws the dimension for one hole of a free ruler. It draws the line between start and end, a
     * filled arrowhead at each end 0.1 units long and 0.2 wide, and the length label turned along
     * the segment. Nothing is drawn unless the label fits: its measured width plus 4 text units,
     * times scale, must be under the segment length less 0.2. Example: a 30-unit label at scale
     * 0.05 needs 34 x 0.05 = 1.7, so the segment must be longer than 1.9. The return value tells
     * drawRulerSelf whether anything was drawn.
     */
    private boolean drawHoleSelf(Canvas canvas, Vector2 start, Vector2 end, Vector2 normal, Paint rulerPaint, Paint labelPaint, float scale) {
        labelPaint.setTextSize(6);
        Vector2 dir = new Vector2(end.x - start.x, end.y - start.y);
        double len = dir.length();
        dir.normalize();
        // d is 0.1 units along the segment. sv0 and ev0 sit that far inside each end, and stepping
        // 0.1 either way along the normal from them gives the base corners of the arrowheads.
        Vector2 d = dir.scale(0.1f);
        Vector2 sv0 = new Vector2(start.x + d.x, start.y + d.y);
        Vector2 sv1 = new Vector2(sv0.x + normal.x * 0.1f, sv0.y + normal.y * 0.1f);
        Vector2 sv2 = new Vector2(sv0.x - normal.x * 0.1f, sv0.y - normal.y * 0.1f);
        Vector2 ev0 = new Vector2(end.x - d.x, end.y - d.y);
        Vector2 ev1 = new Vector2(ev0.x + normal.x * 0.1f, ev0.y + normal.y * 0.1f);
        Vector2 ev2 = new Vector2(ev0.x - normal.x * 0.1f, ev0.y - normal.y * 0.1f);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(sv1.x, sv1.y);
        path.lineTo(sv2.x, sv2.y);
        path.moveTo(end.x, end.y);
        path.lineTo(ev1.x, ev1.y);
        path.lineTo(ev2.x, ev2.y);
        // Scale.fromMeters treats the layout length as meters, and its toString gives the label
        // text.
        float length = (float) Math.abs(len);
        Scale length1 = new Scale();
        length1.fromMeters(length);
        String label = length1.toString();
        float width = labelPaint.measureText(label) + 4;
        if (width * scale < length - 0.2f) {
            canvas.drawLine(start.x, start.y, end.x, end.y, rulerPaint);
            // The arrowhead path is filled, and the style then goes back to STROKE because the
            // same paint draws the caller's next lines.
            rulerPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, rulerPaint);
            rulerPaint.setStyle(Paint.Style.STROKE);
            canvas.save();
            canvas.translate((start.x + end.x) * 0.5f, (start.y + end.y) * 0.5f);
            canvas.rotate((float) vectorAngle(dir));
            canvas.scale(scale, scale);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xFFFFFFFF);
            // A white box from 4 text units above the line to 2 below, 4 units wider than the
            // text, hides the dimension line behind the label. drawText with its baseline at 2 and
            // centred alignment then sets the text over the box.
            canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
            canvas.drawText(label, 0, 2, labelPaint);
            canvas.restore();
            return true;
        }
        return false;
    }

    /**
     * Draws a ruler that is not on one of the four outer sides, offset 0.4 units along
     * ruler.normal from the edge it measures. Hole dimensions go on that 0.4 line, placed from sv0
     * at distances hole.start and hole.end along the ruler. If at least one hole is drawn, the
     * full dimension moves out to 0.8 so the two do not overlap. The full line, its dashed
     * extension lines back to the ruler ends and its label appear only when the label fits, by the
     * same test as drawHoleSelf.
     */
    private void drawRulerSelf(Canvas canvas, Ruler ruler, Paint rulerPaint, Paint labelPaint, float scale) {
        labelPaint.setTextSize(6);
        Vector2 dir = new Vector2(ruler.end.x - ruler.start.x, ruler.end.y - ruler.start.y);
        double len = dir.length();
        dir.normalize();
        Vector2 d = dir.scale(0.1f);

        float length = (float) Math.abs(len);
        Scale length1 = new Scale();
        length1.fromMeters(length);
        String label = length1.toString();
        float width = labelPaint.measureText(label) + 4;

        // Hole positions below are measured from this 0.4 start point. It is computed before the
        // possible move to 0.8, so holes stay on the inner line.
        Vector2 sv0 = new Vector2(ruler.start.x + ruler.normal.x * 0.4f, ruler.start.y + ruler.normal.y * 0.4f);
        Vector2 ev0 = new Vector2(ruler.end.x + ruler.normal.x * 0.4f, ruler.end.y + ruler.normal.y * 0.4f);

        int count = 0;
        for (Hole hole: ruler.holes) {
            Vector2 s = new Vector2(sv0.x + dir.x * hole.start, sv0.y + dir.y * hole.start);
            Vector2 e = new Vector2(sv0.x + dir.x * hole.end, sv0.y + dir.y * hole.end);
            if (drawHoleSelf(canvas, s, e, ruler.normal, rulerPaint, labelPaint, scale))
                count++;
        }
        // count includes only holes whose labels fit. Holes too short to label do not push the
        // main dimension outward.
        if (count > 0) {
            sv0 = new Vector2(ruler.start.x + ruler.normal.x * 0.8f, ruler.start.y + ruler.normal.y * 0.8f);
            ev0 = new Vector2(ruler.end.x + ruler.normal.x * 0.8f, ruler.end.y + ruler.normal.y * 0.8f);
        }

        Vector2 sv1 = new Vector2(sv0.x + d.x, sv0.y + d.y);
        Vector2 sv2 = new Vector2(sv1.x + ruler.normal.x * 0.1f, sv1.y + ruler.normal.y * 0.1f);
        Vector2 sv3 = new Vector2(sv1.x - ruler.normal.x * 0.1f, sv1.y - ruler.normal.y * 0.1f);

        Vector2 ev1 = new Vector2(ev0.x - d.x, ev0.y - d.y);
        Vector2 ev2 = new Vector2(ev1.x + ruler.normal.x * 0.1f, ev1.y + ruler.normal.y * 0.1f);
        Vector2 ev3 = new Vector2(ev1.x - ruler.normal.x * 0.1f, ev1.y - ruler.normal.y * 0.1f);
        Path path = new Path();
        path.moveTo(sv0.x, sv0.y);
        path.lineTo(sv2.x, sv2.y);
        path.lineTo(sv3.x, sv3.y);
        path.moveTo(ev0.x, ev0.y);
        path.lineTo(ev2.x, ev2.y);
        path.lineTo(ev3.x, ev3.y);
        if (width * scale < length - 0.2f) {
            canvas.drawLine(sv0.x, sv0.y, ev0.x, ev0.y, rulerPaint);
            // The 0.1 on, 0.1 off dash applies only to the two extension lines. It is removed
            // before the arrowheads are filled, because the paint is shared.
            rulerPaint.setPathEffect(new DashPathEffect(new float[]{0.1f, 0.1f}, 0));
            canvas.drawLine(ruler.start.x, ruler.start.y, sv0.x, sv0.y, rulerPaint);
            canvas.drawLine(ruler.end.x, ruler.end.y, ev0.x, ev0.y, rulerPaint);
            rulerPaint.setPathEffect(null);
            rulerPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, rulerPaint);
            rulerPaint.setStyle(Paint.Style.STROKE);
            canvas.save();
            canvas.translate((sv0.x + ev0.x) * 0.5f, (sv0.y + ev0.y) * 0.5f);
            canvas.rotate((float) vectorAngle(dir));
            canvas.scale(scale, scale);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xFFFFFFFF);
            canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
            canvas.drawText(label, 0, 2, labelPaint);
            canvas.restore();
        }
    }

    /**
     * Draws one dimension along an outer side. count is the number of ruler layers on that side,
     * so the full line sits 0.4 x count units beyond layoutBound, while hole dimensions always sit
     * on the first layer at 0.4. Example: with northLayerCount 2 and layoutBound.top -3, the ruler
     * line is at y = -3.8 and the hole lines at y = -3.4. Unlike drawRulerSelf, the lines and
     * arrowheads are always drawn, and only a label that fails the width test is left out.
     */
    private void drawRuler(Canvas canvas, Ruler ruler, Paint rulerPaint, Paint labelPaint, int count, float scale) {
        labelPaint.setTextSize(6);
        float y;
        float length;
        float width;
        switch (ruler.type) {
            case North:
                // North rulers run towards +x, so hole offsets are added to start.x and the start
                // arrowhead opens towards the end.
                y = layoutBound.top - 0.4f * count;
                canvas.drawLine(ruler.start.x, y, ruler.end.x, y, rulerPaint);
                length = Math.abs(ruler.end.x - ruler.start.x);
                {
                    Scale length1 = new Scale();
                    length1.fromMeters(length);
                    String label = length1.toString();
                    // Each hole gets its own segment on the first layer, between start.x plus its
                    // two offsets.
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.drawLine(ruler.start.x + hole.start, (layoutBound.top - 0.4f), ruler.start.x + hole.end, (layoutBound.top - 0.4f), rulerPaint);
                        }
                    }
                    rulerPaint.setStyle(Paint.Style.FILL);
                    Path path = new Path();
                    path.moveTo(ruler.start.x, y);
                    path.lineTo(ruler.start.x + 0.1f, y - 0.1f);
                    path.lineTo(ruler.start.x + 0.1f, y + 0.1f);
                    path.moveTo(ruler.end.x, y);
                    path.lineTo(ruler.end.x - 0.1f, y - 0.1f);
                    path.lineTo(ruler.end.x - 0.1f, y + 0.1f);

                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            path.moveTo(ruler.start.x + hole.start, (layoutBound.top - 0.4f));
                            path.lineTo(ruler.start.x + hole.start + 0.1f, (layoutBound.top - 0.4f) - 0.1f);
                            path.lineTo(ruler.start.x + hole.start + 0.1f, (layoutBound.top - 0.4f) + 0.1f);
                            path.moveTo(ruler.start.x + hole.end, (layoutBound.top - 0.4f));
                            path.lineTo(ruler.start.x + hole.end - 0.1f, (layoutBound.top - 0.4f) - 0.1f);
                            path.lineTo(ruler.start.x + hole.end - 0.1f, (layoutBound.top - 0.4f) + 0.1f);
                        }
                    }
                    canvas.drawPath(path, rulerPaint);
                    rulerPaint.setStyle(Paint.Style.STROKE);
                    canvas.save();
                    // The total label is centred on the midpoint of the whole ruler, on the ruler
                    // line, and then scaled into text units.
                    canvas.translate((ruler.start.x + ruler.end.x) * 0.5f, y);
                    canvas.scale(scale, scale);
                    width = labelPaint.measureText(label) + 4;

                    // Example of the fit test: a 34-unit-wide label at scale 0.05 is 1.7 units, so
                    // it appears only if the ruler is longer than 1.9.
                    if (width * scale < length - 0.2f) {
                        Paint p = new Paint();
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(0xFFFFFFFF);
                        canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                        canvas.drawText(label, 0, 2, labelPaint);
                    }

                    canvas.restore();

                    //hole length
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.save();
                            // Each hole label is centred on its own hole segment on the first
                            // layer, and goes through the same width test with the hole's length.
                            canvas.translate(ruler.start.x + (hole.end + hole.start) * 0.5f, layoutBound.top - 0.4f);
                            canvas.scale(scale, scale);
                            length = Math.abs(hole.start - hole.end);
                            Scale holeLength = new Scale();
                            holeLength.fromMeters(length);
                            String label1 = holeLength.toString();
                            width = labelPaint.measureText(label1) + 4;
                            if (width * scale < length - 0.2f) {

                                Paint p = new Paint();
                                p.setStyle(Paint.Style.FILL);
                                p.setColor(0xFFFFFFFF);
                                canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                                canvas.drawText(label1, 0, 2, labelPaint);
                            }
                            canvas.restore();
                        }
                    }
                }
                break;
            case South:
                // South rulers run towards -x, so hole offsets are subtracted from start.x and the
                // arrowheads open the other way.
                y  = layoutBound.bottom + 0.4f * count;
                canvas.drawLine(ruler.start.x, y, ruler.end.x, y, rulerPaint);
                length = Math.abs(ruler.end.x - ruler.start.x);
                {
                    Scale length1 = new Scale();
                    length1.fromMeters(length);
                    String label = length1.toString();
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.drawLine(ruler.start.x - hole.start, (layoutBound.bottom + 0.4f), ruler.start.x - hole.end, (layoutBound.bottom + 0.4f), rulerPaint);
                        }
                    }
                    rulerPaint.setStyle(Paint.Style.FILL);
                    Path path = new Path();
                    path.moveTo(ruler.start.x, y);
                    path.lineTo(ruler.start.x - 0.1f, y - 0.1f);
                    path.lineTo(ruler.start.x - 0.1f, y + 0.1f);
                    path.moveTo(ruler.end.x, y);
                    path.lineTo(ruler.end.x + 0.1f, y - 0.1f);
                    path.lineTo(ruler.end.x + 0.1f, y + 0.1f);

                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            path.moveTo(ruler.start.x - hole.start, (layoutBound.bottom + 0.4f));
                            path.lineTo(ruler.start.x - hole.start - 0.1f, (layoutBound.bottom + 0.4f) - 0.1f);
                            path.lineTo(ruler.start.x - hole.start - 0.1f, (layoutBound.bottom + 0.4f) + 0.1f);
                            path.moveTo(ruler.start.x - hole.end, (layoutBound.bottom + 0.4f));
                            path.lineTo(ruler.start.x - hole.end + 0.1f, (layoutBound.bottom + 0.4f) - 0.1f);
                            path.lineTo(ruler.start.x - hole.end + 0.1f, (layoutBound.bottom + 0.4f) + 0.1f);
                        }
                    }
                    canvas.drawPath(path, rulerPaint);
                    rulerPaint.setStyle(Paint.Style.STROKE);
                    canvas.save();
                    canvas.translate((ruler.start.x + ruler.end.x) * 0.5f, y);
                    canvas.scale(scale, scale);
                    width = labelPaint.measureText(label) + 4;

                    if (width * scale < length - 0.2f) {
                        Paint p = new Paint();
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(0xFFFFFFFF);
                        canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                        canvas.drawText(label, 0, 2, labelPaint);
                    }

                    canvas.restore();

                    //hole length
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.save();
                            canvas.translate(ruler.start.x - (hole.end + hole.start) * 0.5f, layoutBound.bottom + 0.4f);
                            canvas.scale(scale, scale);
                            length = Math.abs(hole.start - hole.end);
                            Scale holeLength = new Scale();
                            holeLength.fromMeters(length);
                            String label1 = holeLength.toString();
                            width = labelPaint.measureText(label1) + 4;
                            if (width * scale < length - 0.2f) {

                                Paint p = new Paint();
                                p.setStyle(Paint.Style.FILL);
                                p.setColor(0xFFFFFFFF);
                                canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                                canvas.drawText(label1, 0, 2, labelPaint);
                            }
                            canvas.restore();
                        }
                    }
                }
                break;
            case East:
                // East rulers run towards +y. Their labels are turned -90 degrees so they read
                // from bottom to top along the vertical line.
                float x  = layoutBound.right + 0.4f * count;
                canvas.drawLine(x, ruler.start.y, x, ruler.end.y, rulerPaint);
                length = Math.abs(ruler.end.y - ruler.start.y);
                {
                    Scale length1 = new Scale();
                    length1.fromMeters(length);
                    String label = length1.toString();
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.drawLine(layoutBound.right + 0.4f, ruler.start.y + hole.start, layoutBound.right + 0.4f, ruler.start.y + hole.end, rulerPaint);
                        }
                    }
                    rulerPaint.setStyle(Paint.Style.FILL);
                    Path path = new Path();
                    path.moveTo(x, ruler.start.y);
                    path.lineTo(x - 0.1f, ruler.start.y + 0.1f);
                    path.lineTo(x + 0.1f, ruler.start.y + 0.1f);
                    path.moveTo(x, ruler.end.y);
                    path.lineTo(x - 0.1f, ruler.end.y - 0.1f);
                    path.lineTo(x + 0.1f, ruler.end.y - 0.1f);

                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            path.moveTo(layoutBound.right + 0.4f, ruler.start.y + hole.start);
                            path.lineTo(layoutBound.right + 0.4f - 0.1f, ruler.start.y + hole.start + 0.1f);
                            path.lineTo(layoutBound.right + 0.4f + 0.1f, ruler.start.y + hole.start + 0.1f);
                            path.moveTo(layoutBound.right + 0.4f , ruler.start.y + hole.end);
                            path.lineTo(layoutBound.right + 0.4f - 0.1f, ruler.start.y + hole.end - 0.1f);
                            path.lineTo(layoutBound.right + 0.4f + 0.1f, ruler.start.y + hole.end - 0.1f);
                        }
                    }
                    canvas.drawPath(path, rulerPaint);
                    rulerPaint.setStyle(Paint.Style.STROKE);
                    canvas.save();
                    canvas.translate(x, (ruler.start.y + ruler.end.y) * 0.5f);
                    canvas.rotate(-90);
                    canvas.scale(scale, scale);
                    width = labelPaint.measureText(label) + 4;
                    if (width * scale < length - 0.2f) {
                        Paint p = new Paint();
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(0xFFFFFFFF);
                        canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                        canvas.drawText(label, 0, 2, labelPaint);
                    }

                    canvas.restore();

                    //hole length
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.save();
                            canvas.translate(layoutBound.right + 0.4f, ruler.start.y + (hole.end + hole.start) * 0.5f);
                            canvas.rotate(-90);
                            canvas.scale(scale, scale);
                            length = Math.abs(hole.start - hole.end);
                            Scale holeLength = new Scale();
                            holeLength.fromMeters(length);
                            String label1 = holeLength.toString();
                            width = labelPaint.measureText(label1) + 4;

                            if (width * scale < length - 0.2f) {

                                Paint p = new Paint();
                                p.setStyle(Paint.Style.FILL);
                                p.setColor(0xFFFFFFFF);
                                canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                                canvas.drawText(label1, 0, 2, labelPaint);
                            }
                            canvas.restore();

                        }
                    }
                }
                break;
            case West:
                // West rulers run towards -y, so hole offsets are subtracted from start.y, and the
                // labels are turned -90 degrees as on the East side.
                x  = layoutBound.left - 0.4f * count;
                canvas.drawLine(x, ruler.start.y, x, ruler.end.y, rulerPaint);
                length = Math.abs(ruler.end.y - ruler.start.y);
                {
                    Scale length1 = new Scale();
                    length1.fromMeters(length);
                    String label = length1.toString();
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.drawLine(layoutBound.left - 0.4f, ruler.start.y - hole.start, layoutBound.left - 0.4f, ruler.start.y - hole.end, rulerPaint);
                        }
                    }
                    rulerPaint.setStyle(Paint.Style.FILL);
                    Path path = new Path();
                    path.moveTo(x, ruler.start.y);
                    path.lineTo(x - 0.1f, ruler.start.y - 0.1f);
                    path.lineTo(x + 0.1f, ruler.start.y - 0.1f);
                    path.moveTo(x, ruler.end.y);
                    path.lineTo(x - 0.1f, ruler.end.y + 0.1f);
                    path.lineTo(x + 0.1f, ruler.end.y + 0.1f);

                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            path.moveTo(layoutBound.left - 0.4f, ruler.start.y - hole.start);
                            path.lineTo(layoutBound.left - 0.4f - 0.1f, ruler.start.y - hole.start - 0.1f);
                            path.lineTo(layoutBound.left - 0.4f + 0.1f, ruler.start.y - hole.start - 0.1f);
                            path.moveTo(layoutBound.left - 0.4f , ruler.start.y - hole.end);
                            path.lineTo(layoutBound.left - 0.4f - 0.1f, ruler.start.y - hole.end + 0.1f);
                            path.lineTo(layoutBound.left - 0.4f + 0.1f, ruler.start.y - hole.end + 0.1f);
                        }
                    }
                    canvas.drawPath(path, rulerPaint);
                    rulerPaint.setStyle(Paint.Style.STROKE);
                    canvas.save();
                    canvas.translate(x, (ruler.start.y + ruler.end.y) * 0.5f);
                    canvas.rotate(-90);
                    canvas.scale(scale, scale);
                    width = labelPaint.measureText(label) + 4;

                    if (width * scale < length - 0.2f) {
                        Paint p = new Paint();
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(0xFFFFFFFF);
                        canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                        canvas.drawText(label, 0, 2, labelPaint);
                    }
                    canvas.restore();

                    //hole length
                    if (ruler.holes.size() > 0) {
                        for (Hole hole : ruler.holes) {
                            canvas.save();
                            canvas.translate(layoutBound.left - 0.4f, ruler.start.y - (hole.end + hole.start) * 0.5f);
                            canvas.rotate(-90);
                            canvas.scale(scale, scale);
                            length = Math.abs(hole.start - hole.end);
                            Scale holeLength = new Scale();
                            holeLength.fromMeters(length);
                            String label1 = holeLength.toString();
                            width = labelPaint.measureText(label1) + 4;

                            if (width * scale < length - 0.2f) {

                                Paint p = new Paint();
                                p.setStyle(Paint.Style.FILL);
                                p.setColor(0xFFFFFFFF);
                                canvas.drawRect(width * -0.5f, -4, width * 0.5f, 2, p);
                                canvas.drawText(label1, 0, 2, labelPaint);
                            }
                            canvas.restore();

                        }
                    }
                }
                break;
        }
    }

    /**
     * Paints the whole plan in layout units on a canvas the caller has already transformed. The
     * order is: white background, dashed extension lines, the rulers on each side and the free
     * rulers, the floor with its outline, and then room.draw for the walls and selection. scale is
     * the label scale given to the ruler helpers; the same variable is reused further down for the
     * floor texture. This method also refreshes each wall.length, which the hit test in
     * onTouchEvent reads.
     */
    private void mDraw(Canvas canvas, float scale) {
        Log.e("Debug", "draw");
        // White is painted before the null check, so a canvas with no room comes out blank white.
        canvas.drawColor(Color.WHITE);
        if (room == null) return;

        // The floor bitmap is looked up by resource name and decoded again on every call. It is
        // wrapped in a shader that repeats in both directions.
        int resid = getResources()
                .getIdentifier("floor", "drawable", "com.zalvonex.zalvonex");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;			// tell the factory not to scale based on system configuration

        Bitmap b = BitmapFactory.decodeResource(getResources(), resid, options);
        BitmapShader floorShader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Paint rulerpaint;
        rulerpaint = new Paint();//ruler

        // Local paint: black, 0.03 units wide and dashed at first, for the extension lines. It is
        // passed to the ruler helpers once the dash is removed.
        rulerpaint.setStrokeWidth(0.03f);
        rulerpaint.setColor(Color.rgb(0, 0, 0));
        rulerpaint.setPathEffect(new DashPathEffect(new float[]{0.1f, 0.1f}, 0));

        // draw imaginary lines
        for (Ruler r : room.rulerSystem.northRulers) {
            // Each extension line runs from a ruler's start point out to the outermost layer of
            // its side. Each hole adds two shorter lines, from its start and its end, out to the
            // first layer only.
            canvas.drawLine(r.start.x, r.start.y, r.start.x, layoutBound.top - room.rulerSystem.northLayerCount * 0.4f, rulerpaint);
            if (r.holes.size() > 0) {
                for (Hole hole: r.holes) {
                    canvas.drawLine(r.start.x + hole.start, r.start.y, r.start.x + hole.start, layoutBound.top - 0.4f, rulerpaint);
                    canvas.drawLine(r.start.x + hole.end, r.start.y, r.start.x + hole.end, layoutBound.top - 0.4f, rulerpaint);
                }
            }
        }
        // The loop above extends only start points, so one more line is drawn from the end point
        // of the ruler at index 0.
        if (room.rulerSystem.northRulers.size() > 0) {
            Ruler lastRuler = room.rulerSystem.northRulers.get(0);
            canvas.drawLine(lastRuler.end.x, lastRuler.end.y, lastRuler.end.x, layoutBound.top - room.rulerSystem.northLayerCount * 0.4f, rulerpaint);
        }

        for (Ruler r : room.rulerSystem.southRulers) {
            canvas.drawLine(r.start.x, r.start.y, r.start.x, layoutBound.bottom + room.rulerSystem.southLayerCount * 0.4f, rulerpaint);
            if (r.holes.size() > 0) {
                for (Hole hole: r.holes) {
                    canvas.drawLine(r.start.x - hole.start, r.start.y, r.start.x - hole.start, layoutBound.bottom + 0.4f, rulerpaint);
                    canvas.drawLine(r.start.x - hole.end, r.start.y, r.start.x - hole.end, layoutBound.bottom + 0.4f, rulerpaint);
                }
            }
        }
        if (room.rulerSystem.southRulers.size() > 0) {
            Ruler lastRuler = room.rulerSystem.southRulers.get(0);
            canvas.drawLine(lastRuler.end.x, lastRuler.end.y, lastRuler.end.x, layoutBound.bottom + room.rulerSystem.southLayerCount * 0.4f, rulerpaint);
        }

        for (Ruler r : room.rulerSystem.eastRulers) {
            canvas.drawLine(r.start.x, r.start.y, layoutBound.right + room.rulerSystem.eastLayerCount * 0.4f, r.start.y, rulerpaint);
            if (r.holes.size() > 0) {
                for (Hole hole: r.holes) {
                    canvas.drawLine(r.start.x, r.start.y + hole.start, layoutBound.right + 0.4f, r.start.y + hole.start, rulerpaint);
                    canvas.drawLine(r.start.x, r.start.y + hole.end, layoutBound.right + 0.4f, r.start.y + hole.end, rulerpaint);
                }
            }
        }
        if (room.rulerSystem.eastRulers.size() > 0) {
            Ruler lastRuler = room.rulerSystem.eastRulers.get(0);
            canvas.drawLine(lastRuler.end.x, lastRuler.end.y, layoutBound.right + room.rulerSystem.eastLayerCount * 0.4f, lastRuler.end.y, rulerpaint);
        }

        for (Ruler r : room.rulerSystem.westRulers) {
            canvas.drawLine(r.start.x, r.start.y, layoutBound.left - room.rulerSystem.westLayerCount * 0.4f, r.start.y, rulerpaint);
            if (r.holes.size() > 0) {
                for (Hole hole: r.holes) {
                    canvas.drawLine(r.start.x, r.start.y - hole.start, layoutBound.left - 0.4f, r.start.y - hole.start, rulerpaint);
                    canvas.drawLine(r.start.x, r.start.y - hole.end, layoutBound.left - 0.4f, r.start.y - hole.end, rulerpaint);
                }
            }
        }
        if (room.rulerSystem.westRulers.size() > 0) {
            Ruler lastRuler = room.rulerSystem.westRulers.get(0);
            canvas.drawLine(lastRuler.end.x, lastRuler.end.y, layoutBound.left - room.rulerSystem.westLayerCount * 0.4f, lastRuler.end.y, rulerpaint);
        }

        //draw imaginary lines end

        rulerpaint.setPathEffect(null);

        // Blue label paint, centred so that drawText at x 0 straddles the label's anchor point.
        // The helpers set size 6 again on every call.
        Paint labelpaint = new Paint();
        labelpaint.setTextAlign(Paint.Align.CENTER);
        labelpaint.setTextSize(6);
        labelpaint.setColor(Color.BLUE);

        // All rulers on one side are given that side's layer count, so they share one outermost
        // line position.
        for (Ruler r: room.rulerSystem.northRulers) {
            drawRuler(canvas, r, rulerpaint, labelpaint, room.rulerSystem.northLayerCount, scale);
        }
        for (Ruler r: room.rulerSystem.southRulers) {
            drawRuler(canvas, r, rulerpaint, labelpaint, room.rulerSystem.southLayerCount, scale);
        }
        for (Ruler r: room.rulerSystem.eastRulers) {
            drawRuler(canvas, r, rulerpaint, labelpaint, room.rulerSystem.eastLayerCount, scale);
        }
        for (Ruler r: room.rulerSystem.westRulers) {
            drawRuler(canvas, r, rulerpaint, labelpaint, room.rulerSystem.westLayerCount, scale);
        }
        for (Ruler r: room.rulerSystem.selfRulers) {
            drawRulerSelf(canvas, r, rulerpaint, labelpaint, scale);
        }

        // Caches each wall's current length and keeps the longest in w. With no walls, w stays 0
        // and so does the texture scale below.
        float w = 0;
        for (Wall wall: room.walls) {
            wall.length = wall.end.distance(wall.start);
            if (wall.length > w) w = wall.length;
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        // Scales the floor bitmap so its shorter side spans the longest wall, centred on a w x w
        // square at the origin. Example: a longest wall of 5 units and a 500 x 400 px bitmap give
        // scale 5 / 400 = 0.0125. One tile is then 6.25 x 5 units, shifted by (5 - 6.25) / 2 =
        // -0.625 in x and 0 in y.
        scale = w / Math.min(b.getWidth(), b.getHeight());
        matrix.setScale(scale, scale, 0, 0);
        matrix.postTranslate((w - b.getWidth() * scale) / 2, (w - b.getHeight() * scale) / 2);
        floorShader.setLocalMatrix(matrix);

        // The 0.4-unit grey outline is stroked before the fill. The stroke is centred on the path,
        // so the fill then covers its inner half and leaves 0.2 units showing outside the room.
        rulerPaint.setStrokeWidth(0.4f);
        rulerPaint.setColor(Color.rgb(144, 144, 144));
        rulerPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(room.path, rulerPaint);
        rulerPaint.setAntiAlias(true);
        rulerPaint.setShader(floorShader);
        rulerPaint.setFilterBitmap(true);
        rulerPaint.setDither(true);
        rulerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(room.path, rulerPaint);
        // The shader is cleared and STROKE restored because this field paint draws the outline
        // again on the next call.
        rulerPaint.setShader(null);
        rulerPaint.setStyle(Paint.Style.STROKE);
        rulerPaint.setShader(null);
        rulerPaint.setFilterBitmap(false);

        // Walls are drawn last so they lie on top of the floor, with the wall at wallSelected
        // passed for highlighting.
        room.draw(canvas, wallSelected);
    }

    /**
     * Renders the plan off-screen at 300 pixels per layout unit with padding on each side, keeps
     * an immutable copy in layoutBitmap, and writes the bitmap as a PNG to imageFile, replacing
     * any file already there. Example: an 8 x 6 bound gives (8 + 3.6) x 300 = 3480 by (6 + 3.6) x
     * 300 = 2880 pixels. It returns false and shows a toast if an IOException occurs. room must
     * already be set.
     */
    public boolean generateLayoutImage(File imageFile) {
        rulerPaint.setStrokeWidth(1/150f);
        float scale = 300;
        float w = (layoutBound.width() + 2 * padding) * scale;
        float h = (layoutBound.height() + 2 * padding) * scale;
        // Moving the room by minus its centre while adding the same amount to mainTranslate leaves
        // the on-screen picture where it was. The bound is then recomputed around the origin, so
        // the room sits in the middle of the image.
        room.move(-layoutCenter.x, -layoutCenter.y);
        mainTranslateX += layoutCenter.x;
        mainTranslateY += layoutCenter.y;
        updateRoomLayout();
        Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.save();
        mCanvas.translate(w/2f, h/2f);
        mCanvas.scale(scale, scale);
        // A label scale of 0.02 makes text of size 6 about 0.12 units tall, which is 36 px at this
        // resolution.
        mDraw(mCanvas, 0.02f);
        mCanvas.restore();
        layoutBitmap = bitmap.copy(bitmap.getConfig(), false);

        try {
            // Any existing file is removed first, so the PNG always starts in an empty file.
            if (imageFile.exists()) imageFile.delete();
            imageFile.createNewFile();
            // The stream is closed on a failed write too.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("LayoutView:generateLayoutImage", e.getMessage());
            Toast.makeText(getContext(), "Save Layout Image failed!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Collects the filled entries of the eight house-image slots in slot order. Empty slots are
     * skipped, so a position in the list need not match a slot index.
     */
    public List<String> getHouseImages() {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            if (room.houseImages[i] != null) res.add(room.houseImages[i]);
        }
        return res;
    }

    /**
     * Inverse of the transform in onDraw, with its steps undone in reverse order. Example: in a
     * 1080 x 1920 view with mainScale 108 and no translation, a touch at (648, 960) becomes (108,
     * 0) once the centre is removed, and then (1, 0) in layout units.
     */
    private Point2 screen2layout(float _x, float _y) {
        Point2 p = new Point2(_x, _y);
        p.move(-getWidth() / 2f, -getHeight() / 2f);
        p.scale(1 / mainScale, 1 / mainScale);
        p.move(-mainTranslateX, -mainTranslateY);
        return p;
    }

    /**
     * Seeds the object with the room height and three empty arrays named rooms, walls and holes,
     * then room.putIntoLayout writes the room into it. A JSONException is printed, and whatever
     * was built up to that point is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject res = new JSONObject();
        try {
            res.put("height", room.height);
            res.put("rooms", new JSONArray());
            res.put("walls", new JSONArray());
            res.put("holes", new JSONArray());
            room.putIntoLayout(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Passes the wall length to the hosting activity. The cast succeeds only when getActivity
     * finds a FloorPlanDetailActivity.
     */
    private void openPicker(float length) {
        ((FloorPlanDetailActivity) getActivity()).openPicker(length);
    }

    /**
     * Gives the selected wall the new length while keeping its centre fixed, and moves the corners
     * it shares with the previous and next walls in room.walls, which is treated as a closed ring.
     * If a neighbour runs across the changed axis, both its ends move so it stays axis-aligned,
     * and the wall beyond it follows at their shared corner. A wall with none of the four
     * orientations keeps its direction and stretches along it. Nothing happens without a room and
     * a selection.
     */
    public void setSelectedWallLength(float length) {
        if (wallSelected > -1 && room != null) {
            Wall w = room.walls.get(wallSelected);
            if (w != null) {
                Point2 wallCenter = new Point2((w.end.x + w.start.x) * 0.5f, (w.end.y + w.start.y) * 0.5f);
                float lengthHalf = length * 0.5f;
                // Adding the size before the modulo keeps index -1 from going negative. Example:
                // with 4 walls and wallSelected 0, idx_to_start is 3, idx_to_start2 is 2,
                // idx_from_end is 1 and idx_from_end2 is 2.
                int idx_to_start = (wallSelected - 1 + room.walls.size()) % room.walls.size();
                int idx_from_end = (wallSelected + 1) % room.walls.size();
                int idx_to_start2 = (idx_to_start - 1 + room.walls.size()) % room.walls.size();
                int idx_from_end2 = (idx_from_end + 1) % room.walls.size();
                // East walls run towards +y, so the start takes the smaller y. Example: an East
                // wall from (4, 0) to (4, 3) with new length 5 has its centre at y 1.5, so start.y
                // becomes -1 and end.y becomes 4. A North wall before it from (0, 0) to (4, 0)
                // moves entirely to y -1, and the wall before that now ends at y -1.
                if (w.wallOrientation == RulerType.East) {
                    room.walls.get(idx_to_start).end.y = wallCenter.y - lengthHalf;
                    if (room.walls.get(idx_to_start).wallOrientation == RulerType.North
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.South) {
                        room.walls.get(idx_to_start).start.y = wallCenter.y - lengthHalf;
                        room.walls.get(idx_to_start2).end.y = wallCenter.y - lengthHalf;
                    }
                    room.walls.get(idx_from_end).start.y = wallCenter.y + lengthHalf;
                    if (room.walls.get(idx_from_end).wallOrientation == RulerType.South
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.North) {
                        room.walls.get(idx_from_end).end.y = wallCenter.y + lengthHalf;
                        room.walls.get(idx_from_end2).start.y = wallCenter.y + lengthHalf;
                    }
                    w.end.y = wallCenter.y + lengthHalf;
                    w.start.y = wallCenter.y - lengthHalf;
                }
                else if (w.wallOrientation == RulerType.West) {
                    room.walls.get(idx_to_start).end.y = wallCenter.y + lengthHalf;
                    if (room.walls.get(idx_to_start).wallOrientation == RulerType.South
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.North) {
                        room.walls.get(idx_to_start).start.y = wallCenter.y + lengthHalf;
                        room.walls.get(idx_to_start2).end.y = wallCenter.y + lengthHalf;
                    }
                    room.walls.get(idx_from_end).start.y = wallCenter.y - lengthHalf;
                    if (room.walls.get(idx_from_end).wallOrientation == RulerType.North
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.South) {
                        room.walls.get(idx_from_end).end.y = wallCenter.y - lengthHalf;
                        room.walls.get(idx_from_end2).start.y = wallCenter.y - lengthHalf;
                    }
                    w.start.y = wallCenter.y + lengthHalf;
                    w.end.y = wallCenter.y - lengthHalf;
                }
                else if (w.wallOrientation == RulerType.North) {
                    room.walls.get(idx_to_start).end.x = wallCenter.x - lengthHalf;
                    if (room.walls.get(idx_to_start).wallOrientation == RulerType.West
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.East) {
                        room.walls.get(idx_to_start).start.x = wallCenter.x - lengthHalf;
                        room.walls.get(idx_to_start2).end.x = wallCenter.x - lengthHalf;
                    }
                    room.walls.get(idx_from_end).start.x = wallCenter.x + lengthHalf;
                    if (room.walls.get(idx_from_end).wallOrientation == RulerType.East
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.West) {
                        room.walls.get(idx_from_end).end.x = wallCenter.x + lengthHalf;
                        room.walls.get(idx_from_end2).start.x = wallCenter.x + lengthHalf;
                    }
                    w.start.x = wallCenter.x - lengthHalf;
                    w.end.x = wallCenter.x + lengthHalf;
                }
                else if (w.wallOrientation == RulerType.South) {
                    room.walls.get(idx_to_start).end.x = wallCenter.x + lengthHalf;
                    if (room.walls.get(idx_to_start).wallOrientation == RulerType.East
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.West) {
                        room.walls.get(idx_to_start).start.x = wallCenter.x + lengthHalf;
                        room.walls.get(idx_to_start2).end.x = wallCenter.x + lengthHalf;
                    }
                    room.walls.get(idx_from_end).start.x = wallCenter.x - lengthHalf;
                    if (room.walls.get(idx_from_end).wallOrientation == RulerType.West
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.East) {
                        room.walls.get(idx_from_end).end.x = wallCenter.x - lengthHalf;
                        room.walls.get(idx_from_end2).start.x = wallCenter.x - lengthHalf;
                    }
                    w.start.x = wallCenter.x + lengthHalf;
                    w.end.x = wallCenter.x - lengthHalf;
                }
                else {
                    // For any other orientation, the wall keeps its unit direction and both ends
                    // move to lengthHalf either side of the centre. The neighbours' shared ends
                    // move to those two points.
                    Vector2 dir = new Vector2(w.end.x - w.start.x, w.end.y - w.start.y);
                    dir.normalize();

                    Point2 offsetStart = new Point2(wallCenter.x - dir.x * lengthHalf, wallCenter.y - dir.y * lengthHalf);
                    Point2 offsetEnd = new Point2(wallCenter.x + dir.x * lengthHalf, wallCenter.y + dir.y * lengthHalf);

                    room.walls.get(idx_to_start).end.x = offsetStart.x;
                    room.walls.get(idx_to_start).end.y = offsetStart.y;
                    w.start.x = offsetStart.x;
                    w.start.y = offsetStart.y;
                    room.walls.get(idx_from_end).start.x = offsetEnd.x;
                    room.walls.get(idx_from_end).start.y = offsetEnd.y;
                    w.end.x = offsetEnd.x;
                    w.end.y = offsetEnd.y;

                    // A vertical neighbour keeps its x on both ends and a horizontal neighbour
                    // keeps its y on both ends. The wall beyond it moves its shared corner to
                    // match.
                    if (room.walls.get(idx_to_start).wallOrientation == RulerType.West
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.East) {
                        room.walls.get(idx_to_start).start.x = offsetStart.x;
                        room.walls.get(idx_to_start2).end.x = offsetStart.x;
                    }
                    else if (room.walls.get(idx_to_start).wallOrientation == RulerType.North
                            || room.walls.get(idx_to_start).wallOrientation == RulerType.South) {
                        room.walls.get(idx_to_start).start.y = offsetStart.y;
                        room.walls.get(idx_to_start2).end.y = offsetStart.y;
                    }
                    if (room.walls.get(idx_from_end).wallOrientation == RulerType.West
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.East) {
                        room.walls.get(idx_from_end).end.x = offsetEnd.x;
                        room.walls.get(idx_from_end2).start.x = offsetEnd.x;
                    }
                    else if (room.walls.get(idx_from_end).wallOrientation == RulerType.North
                            || room.walls.get(idx_from_end).wallOrientation == RulerType.South) {
                        room.walls.get(idx_from_end).end.y = offsetEnd.y;
                        room.walls.get(idx_from_end2).start.y = offsetEnd.y;
                    }
                }
                // updatePath rebuilds the room outline. requestLayout then runs onLayout, which
                // refits the scale and recentres the room around the changed shape.
                room.updatePath();
                requestLayout();
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (room == null) return false;

        // Stops parent views, such as a scroll container, from taking over the gesture once it has
        // reached this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        Point2 p = screen2layout(event.getX(), event.getY());

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (dragging && wallSelected > -1) {
                if (room.walls.get(wallSelected).wallOrientation == RulerType.East
                        || room.walls.get(wallSelected).wallOrientation == RulerType.West) {
                    // dx is the movement since the last event. Only the neighbours' shared
                    // endpoints move with the wall, so the adjacent walls lengthen or shorten
                    // instead of sliding. Example: an East wall at x 4 dragged to x 4.5 gives dx
                    // 0.5, and the neighbouring horizontal walls grow by 0.5.
                    float dx = p.x - moveX;
                    int idx_to_start = (wallSelected - 1 + room.walls.size()) % room.walls.size();
                    room.walls.get(idx_to_start).end.x += dx;
                    int idx_from_end = (wallSelected + 1) % room.walls.size();
                    room.walls.get(idx_from_end).start.x += dx;
                    room.walls.get(wallSelected).start.x += dx;
                    room.walls.get(wallSelected).end.x += dx;
                }
                else if (room.walls.get(wallSelected).wallOrientation == RulerType.North
                        || room.walls.get(wallSelected).wallOrientation == RulerType.South) {
                    float dy = p.y - moveY;
                    int idx_to_start = (wallSelected - 1 + room.walls.size()) % room.walls.size();
                    room.walls.get(idx_to_start).end.y += dy;
                    int idx_from_end = (wallSelected + 1) % room.walls.size();
                    room.walls.get(idx_from_end).start.y += dy;
                    room.walls.get(wallSelected).start.y += dy;
                    room.walls.get(wallSelected).end.y += dy;
                }
                // A selected wall with none of the four orientations does not move, but the last
                // touch position is still updated here.
                moveX = p.x;
                moveY = p.y;
                // Every move rebuilds the outline and goes through onLayout again, so the scale
                // and the centring follow the drag.
                room.updatePath();
                requestLayout();
                postInvalidate();
                return true;
            }
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.e("Debug", "single tap");
            if (room != null) {
                // idx counts along with the loop because a for-each gives no index, and it becomes
                // wallSelected on a hit.
                int idx = 0;
                for (Wall wall: room.walls) {
                    Vector2 dir = new Vector2(wall.end.x - wall.start.x, wall.end.y - wall.start.y);
                    dir.normalize();
                    Vector2 dir2 = new Vector2(p.x - wall.start.x, p.y - wall.start.y);
                    // dir has unit length, so the absolute cross product is the distance from the
                    // point to the wall's line, and the dot product is the distance along the wall
                    // from its start.
                    float len = Math.abs(dir2.cross(dir));
                    float len2 = (float) dir2.dotProduct(dir);
                    // A hit needs the point within 0.2 layout units of the wall's line (about 22
                    // px at mainScale 108). The projection must also lie between 0 and the cached
                    // wall.length, so a point behind the start misses. The first match in list order wins.
                    if (len < 0.2f && len2 > 0 && len2 < wall.length) {
                        performClick();
                        wallSelected = idx;
                        moveX = p.x;
                        moveY = p.y;
                        dragging = true;
                        postInvalidate();
                        openPicker(wall.length);
                        return true;
                    }
                    idx++;
                }
                // A miss while a wall is selected clears the selection and consumes the event. A
                // miss with nothing selected falls through to return false, and Android then sends
                // this view no further events of that gesture.
                if (wallSelected != -1) {
                    wallSelected = -1;
                    dragging = false;
                    postInvalidate();
                    return true;
                }
            }
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the drag ends here; wallSelected stays set, so setSelectedWallLength can still
            // apply a length chosen in the picker.
            dragging = false;
            return true;
        }

        // Moves with no drag in progress, and other actions, are left unconsumed.
        return false;
    }
}
