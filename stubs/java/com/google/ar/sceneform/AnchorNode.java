// Stand-in for Sceneform's com.google.ar.sceneform.AnchorNode: a node that sits at an ARCore
// anchor's pose (the device stand-in's anchors never move).
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    public AnchorNode(Anchor anchor) {
        Pose p = anchor.getPose();
        setWorldPosition(new Vector3(p.tx(), p.ty(), p.tz()));
        setWorldRotation(new Quaternion(p.qx(), p.qy(), p.qz(), p.qw()));
    }
}
