package com.zalvonex.zalvonex.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Robolectric's legacy canvas draws no pixels; this one also paints each circle's centre pixel into
 * its bitmap, so a test can read the colour of a dot that the app draws.
 */
@Implements(Canvas.class)
public class ShadowDotCanvas extends ShadowLegacyCanvas {
    private Bitmap target;

    @Implementation
    protected void __constructor__(Bitmap bitmap) {
        super.__constructor__(bitmap);
        target = bitmap;
    }

    @Implementation
    protected void drawCircle(float cx, float cy, float radius, Paint paint) {
        super.drawCircle(cx, cy, radius, paint);
        target.setPixel((int) cx, (int) cy, paint.getColor());
    }
}
