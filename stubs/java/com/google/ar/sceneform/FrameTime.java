// Stand-in for Sceneform's com.google.ar.sceneform.FrameTime: the time since the previous frame.
package com.google.ar.sceneform;

public class FrameTime {
    private final float deltaSeconds;

    FrameTime(float deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public float getDeltaSeconds() {
        return deltaSeconds;
    }
}
