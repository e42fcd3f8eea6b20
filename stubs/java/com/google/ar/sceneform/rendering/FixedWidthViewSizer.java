// Stand-in for Sceneform's com.google.ar.sceneform.rendering.FixedWidthViewSizer: a fixed width
// in meters, the height following the view's aspect ratio.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public class FixedWidthViewSizer implements ViewSizer {
    private final float widthMeters;

    public FixedWidthViewSizer(float widthMeters) {
        this.widthMeters = widthMeters;
    }

    @Override
    public Vector3 getSize(View view) {
        float aspect = view.getWidth() == 0 ? 0f : view.getHeight() / (float) view.getWidth();
        return new Vector3(widthMeters, widthMeters * aspect, 0f);
    }
}
