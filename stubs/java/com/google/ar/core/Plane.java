// Stand-in for ARCore's com.google.ar.core.Plane: the device stand-in's floor, a tracking,
// upward-facing horizontal plane through its centre pose.
package com.google.ar.core;

public class Plane {
    private final Pose centerPose;

    public Plane(Pose centerPose) {
        this.centerPose = centerPose;
    }

    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    public Type getType() {
        return Type.HORIZONTAL_UPWARD_FACING;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    public enum Type {
        HORIZONTAL_UPWARD_FACING
    }
}
