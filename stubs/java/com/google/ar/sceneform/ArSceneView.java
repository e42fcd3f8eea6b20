// Stand-in for Sceneform's com.google.ar.sceneform.ArSceneView: a SceneView whose frames carry
// an ARCore Frame from the device stand-in: a tracking camera and one floor plane at height 0.
package com.google.ar.sceneform;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;

public class ArSceneView extends SceneView {
    private final Plane floor = new Plane(new Pose(new float[]{0f, 0f, 0f}, new float[]{0f, 0f, 0f, 1f}));
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
    }

    /** null until the first frame. */
    public Frame getArFrame() {
        return arFrame;
    }

    @Override
    void onFrame(FrameTime frameTime) {
        arFrame = new Frame(floor);
        super.onFrame(frameTime);
    }
}
