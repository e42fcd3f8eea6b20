// Stand-in for Sceneform's com.google.ar.sceneform.rendering.DpToMetersViewSizer: so many dp of
// the view make one meter.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public class DpToMetersViewSizer implements ViewSizer {
    private final int dpPerMeters;

    public DpToMetersViewSizer(int dpPerMeters) {
        this.dpPerMeters = dpPerMeters;
    }

    @Override
    public Vector3 getSize(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        return new Vector3(view.getWidth() / density / dpPerMeters, view.getHeight() / density / dpPerMeters, 0f);
    }
}
