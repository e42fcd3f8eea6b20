// Stand-in for ARCore's com.google.ar.core.Pose: a translation and a rotation quaternion (x, y, z, w).
package com.google.ar.core;

public class Pose {
    private final float[] t;
    private final float[] q;

    public Pose(float[] translation, float[] rotation) {
        t = translation.clone();
        q = rotation.clone();
    }

    public float tx() { return t[0]; }

    public float ty() { return t[1]; }

    public float tz() { return t[2]; }

    public float qx() { return q[0]; }

    public float qy() { return q[1]; }

    public float qz() { return q[2]; }

    public float qw() { return q[3]; }
}
