/*
 * Draws a 2D outline of the marked points, rotated so the first segment is the base, then scaled
 * and centred to fit the view. update rebuilds a solid path, plus a dashed path for the last,
 * still-moving segment, from a flat x,y array and requests a redraw. onDraw moves the origin to
 * the view centre because update centres both paths on the origin.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class MeasurePreview extends View {

    private Path path;
    private Paint paint;

    private Path movingPath;
    private Paint dashPaint;

    public MeasurePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF515151);
        paint.setStrokeWidth(4);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xCCFFFFFF);
        // Dashes are 16 px on and 16 px off, with the pattern starting 8 px into the cycle.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{16, 16}, 8));
        dashPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        if (path != null) canvas.drawPath(path, paint);
        if (movingPath != null) canvas.drawPath(movingPath, dashPaint);
    }

    /**
     * Points come as x0,y0,x1,y1,... and are changed in place. An array with one point or fewer
     * returns early, before postInvalidate.
     */
    public void update(float[] points, boolean hasMoving) {
        path = new Path();
        movingPath = null;

        if (points.length <= 2) return;


        // rotate so that we have a horizontal base
        Matrix rotate = new Matrix();
        rotate.setRotate(-MathUtils.degrees(points[0], points[1], points[2], points[3]));
        rotate.mapPoints(points);

        int len = points.length;
        path.moveTo(points[0], points[1]);
        // Adds the points from the second one to the next-to-last; the last point is added below.
        // Example: four points (len 8) gives i=1 and i=2.
        for (int i = 1; i < len / 2 - 1; i++) {
            path.lineTo(points[i * 2], points[i * 2 + 1]);
        }

        // When MathUtils.distance between the first and last point is under 0.01, the loop is
        // closed rather than ending on a duplicate point.
        if (MathUtils.distance(points[0], points[1], points[len - 2], points[len - 1]) < 1e-2f) {
            path.close();
        } else {
            path.lineTo(points[len - 2], points[len - 1]);
        }

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        // Leaves a 48 px margin, 24 px on each side. The 1e-5 keeps a straight outline with zero
        // height from dividing by zero; its huge scaleY loses to scaleX or the cap of 100.
        float scaleX = (getWidth() - 48f) / (bounds.width() + 1e-5f);
        float scaleY = (getHeight() - 48f) / (bounds.height() + 1e-5f);

        float scale = Math.min(Math.min(scaleX, scaleY), 100f);

        rotate.reset();
        // Translating before scaling puts the outline's centre at the origin, which onDraw then
        // moves to the view centre.
        rotate.postTranslate(-bounds.centerX(), -bounds.centerY());
        rotate.postScale(scale, scale);
        path.transform(rotate);

        if (hasMoving) {
            // The same fit matrix is applied to the already rotated points, so the dashed segment
            // from the last point back to the one before it lines up with the solid path.
            rotate.mapPoints(points);
            movingPath = new Path();
            movingPath.moveTo(points[len - 2], points[len - 1]);
            movingPath.lineTo(points[len - 4], points[len - 3]);
        }

        postInvalidate();
    }
}
