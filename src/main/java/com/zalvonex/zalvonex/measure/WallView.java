/*
 * Fills the whole view with a vertical gradient of one colour, transparent at the top and bottom
 * edges and partly opaque between them.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WallView extends View {


    private LinearGradient linearGradient;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int[] colors = {
            Color.parseColor("#00cf5a2d"),
            Color.parseColor("#77cf5a2d"),
            Color.parseColor("#77cf5a2d"),
            Color.parseColor("#00cf5a2d")
    };

    /**
     * Fades in over the top 15 percent and out over the bottom 15 percent. On a 200 px view the
     * fades span 0 to 30 px and 170 to 200 px.
     */
    float[] positions = new float[]{0f, 0.15f, 0.85f, 1f};

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw from the canvas height, so the fades follow the current size.
        linearGradient = new LinearGradient(
                0, 0, 0, canvas.getHeight(),
                colors,
                positions,
                Shader.TileMode.CLAMP);

        paint.setShader(linearGradient);

        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
    }
}
