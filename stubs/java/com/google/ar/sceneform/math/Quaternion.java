// Stand-in for Sceneform's com.google.ar.sceneform.math.Quaternion: a unit rotation quaternion.
package com.google.ar.sceneform.math;

public class Quaternion {
    private final float x, y, z, w;

    /** The identity rotation. */
    public Quaternion() {
        this(0f, 0f, 0f, 1f);
    }

    /** Normalised on construction; a zero quaternion becomes the identity. */
    public Quaternion(float x, float y, float z, float w) {
        float l = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        boolean zero = l == 0f || Float.isNaN(l);
        this.x = zero ? 0f : x / l;
        this.y = zero ? 0f : y / l;
        this.z = zero ? 0f : z / l;
        this.w = zero ? 1f : w / l;
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    /** Rotation of degrees about axis (right-handed). */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(degrees) / 2.0;
        float s = (float) Math.sin(half);
        return new Quaternion(n.x * s, n.y * s, n.z * s, (float) Math.cos(half));
    }

    /** a * b: b is applied first, then a. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Vector3 u = new Vector3(q.x, q.y, q.z);
        Vector3 t = Vector3.cross(u, v).scaled(2f);
        return Vector3.add(Vector3.add(v, t.scaled(q.w)), Vector3.cross(u, t));
    }
}
