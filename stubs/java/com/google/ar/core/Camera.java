// Stand-in for ARCore's com.google.ar.core.Camera: the device stand-in's camera always tracks.
package com.google.ar.core;

public class Camera {
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }
}
