/*
 * Draws the hole outline: a translucent fill and a dashed diagonal inside a frame inset by radius,
 * plus solid dots of that radius at the bottom-left and top-right corners.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class HoleView extends View {

    public static float radius = 8f;
    private Paint paint;
    private Paint dashPaint;

    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        paint = new Paint();
        paint.setColor(0xff004b26);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xff004b26);
        // Dashes and gaps of 16 px with a 4 px stroke, all derived from the 8 px radius.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{radius * 2f, radius * 2f}, 0f));
        dashPaint.setStrokeWidth(radius / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(radius, radius, getWidth() - radius, getHeight() - radius);
        canvas.drawColor(0xccfafafa);

        canvas.drawLine(radius, getHeight() - radius, getWidth() - radius, radius, dashPaint);

        // The clip is restored before the dots so they are not cut at the inset edges.
        canvas.restore();
        canvas.drawCircle(radius, getHeight() - radius, radius, paint);
        canvas.drawCircle(getWidth() - radius, radius, radius, paint);
    }
}
