/*
 * Vector helpers for the measuring nodes: ray-plane intersection, look rotations from shortest-arc
 * quaternions, distances and angles, and conversions from metres to pixels and feet.
 */
package com.zalvonex.zalvonex.measure;

import android.content.res.Resources;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.utilities.Preconditions;

public class MathUtils {
    /**
     * Returns null when t is zero, positive or NaN. E.g. ray from (0,2,0) along (0,-1,0) onto the
     * y = 0 plane: t = 2 / -1 = -2, hit (0,0,0).
     */
    public static Vector3 rayToPlane(Vector3 rayPoint, Vector3 rayDirection, Vector3 planePoint, Vector3 planeNormal) {
        Vector3 direction = rayDirection.normalized();
        float rayDistance = distanceRayToPlane(rayPoint, direction, planePoint, planeNormal.normalized());
        if (!(rayDistance < 0)) return null;
        return Vector3.subtract(rayPoint, direction.scaled(rayDistance));
    }

    /**
     * Returns t with rayPoint - t·rayDirection on the plane, so hits ahead come out negative; it
     * is a distance in metres only for unit direction and normal.
     */
    public static float distanceRayToPlane(Vector3 rayPoint, Vector3 rayDirection, Vector3 planePoint, Vector3 planeNormal) {
        float numerator = Vector3.dot(planeNormal, rayPoint) - Vector3.dot(planeNormal, planePoint);
        float denominator = Vector3.dot(planeNormal, rayDirection);
        return numerator / denominator;
    }

    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        Preconditions.checkNotNull(forwardInWorld, "Parameter \"forwardInWorld\" was null.");
        Preconditions.checkNotNull(desiredUpInWorld, "Parameter \"desiredUpInWorld\" was null.");

        // Find the rotation from the default forward direction to forward.
        Quaternion q1 = rotationBetweenVectors(Vector3.forward(), forwardInWorld);

        // (f × u) × f is the part of u perpendicular to f, scaled by |f|², the up the second
        // rotation aims for.
        Vector3 desiredUpInPlane = Vector3.cross(forwardInWorld, desiredUpInWorld);
        desiredUpInPlane = Vector3.cross(desiredUpInPlane, forwardInWorld);

        // Get up from the rotation we just found.
        Vector3 newUp = Quaternion.rotateVector(q1, Vector3.up());
        // Find the rotation from up to desiredUp.
        Quaternion q2 = rotationBetweenVectors(newUp, desiredUpInPlane);

        // First rotate to face forward, then tilt to match desiredUp.
        return Quaternion.multiply(q2, q1);
    }

    public static Quaternion rotationBetweenVectors(Vector3 start, Vector3 end) {
        Preconditions.checkNotNull(start, "Parameter \"start\" was null.");
        Preconditions.checkNotNull(end, "Parameter \"end\" was null.");

        Vector3 v0 = start.normalized();
        Vector3 v1 = end.normalized();
        float d = Vector3.dot(v0, v1);

        // If dot == -1, vectors are nearly opposite
        if (d < -0.99999f) {
            // Near-opposite vectors have no unique axis, so any perpendicular one serves for a
            // 180° turn.
            Vector3 axis = Vector3.cross(Vector3.back(), v0);
            if (axis.lengthSquared() < 0.01f) {
                // Pick another if colinear.
                axis = Vector3.cross(Vector3.right(), v0);
            }
            return Quaternion.axisAngle(axis.normalized(), 180.0f);
        }

        Vector3 vec = Vector3.cross(v0, v1);
        // s = 2·cos(θ/2), so cross/s is sin(θ/2) times the unit axis and s/2 is cos(θ/2). E.g. up
        // to right: d = 0, s = √2, a 90° turn about -z.
        float s = (float) Math.sqrt((1 + d) * 2.0);
        float invs = 1.0f / s;

        return new Quaternion(vec.x * invs, vec.y * invs, vec.z * invs, s * 0.5f);
    }

    public static float distance(Vector3 v0, Vector3 v1) {
        return Vector3.subtract(v0, v1).length();
    }

    public static float distance(float v0x, float v0y, float v1x, float v1y) {
        return (float) Math.hypot(v1x - v0x, v1y - v0y);
    }

    public static float degrees(float v0x, float v0y, float v1x, float v1y) {
        // Direction from v0 to v1 in degrees, from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(v1y - v0y, v1x - v0x));
    }

    public static int meter2px(float meter) {
        float xDpi = Resources.getSystem().getDisplayMetrics().xdpi;
        // 250 dp per metre converted to pixels; at 320 xdpi one metre is 500 px.
        return (int) (meter * 250.0f * (xDpi / 160.0f));
    }

    public static float meter2ft(float meters) {
        // 1 m gives about 3.28 ft.
        return meters / 0.3048f;
    }
}
