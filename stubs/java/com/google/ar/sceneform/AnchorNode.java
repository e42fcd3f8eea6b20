// Stand-in for Sceneform's com.google.ar.sceneform.AnchorNode: a node that sits at an ARCore
// anchor's pose.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
        followAnchor();
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        followAnchor();
    }

    private void followAnchor() {
        Pose p = anchor.getPose();
        setWorldPosition(new Vector3(p.tx(), p.ty(), p.tz()));
        setWorldRotation(new Quaternion(p.qx(), p.qy(), p.qz(), p.qw()));
    }
}
