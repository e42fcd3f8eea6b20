// Stand-in for Sceneform's com.google.ar.sceneform.math.Vector3: a 3D vector with the math the
// measuring code uses (Sceneform axes: x right, y up, -z forward).
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 v) {
        this(v.x, v.y, v.z);
    }

    public Vector3 scaled(float a) {
        return new Vector3(x * a, y * a, z * a);
    }

    public Vector3 negated() {
        return scaled(-1f);
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    /** A zero vector stays zero. */
    public Vector3 normalized() {
        // Only an exact zero length gives zero here; Sceneform also zeroes a near-zero vector.
        float l = length();
        return l == 0f ? new Vector3() : scaled(1f / l);
    }

    public static Vector3 add(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /** Angle in degrees, 0..180. */
    public static float angleBetweenVectors(Vector3 a, Vector3 b) {
        // With a zero vector, d is 0 and the result is 90 here, unlike Sceneform, which returns 0
        // when either length is near zero.
        float d = dot(a.normalized(), b.normalized());
        return (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, d))));
    }

    public static Vector3 zero() {
        return new Vector3();
    }

    public static Vector3 one() {
        return new Vector3(1f, 1f, 1f);
    }

    public static Vector3 up() {
        return new Vector3(0f, 1f, 0f);
    }

    public static Vector3 down() {
        return new Vector3(0f, -1f, 0f);
    }

    public static Vector3 right() {
        return new Vector3(1f, 0f, 0f);
    }

    public static Vector3 left() {
        return new Vector3(-1f, 0f, 0f);
    }

    public static Vector3 forward() {
        return new Vector3(0f, 0f, -1f);
    }

    public static Vector3 back() {
        return new Vector3(0f, 0f, 1f);
    }
}
