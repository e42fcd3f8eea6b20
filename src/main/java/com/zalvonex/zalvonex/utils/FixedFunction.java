package com.zalvonex.zalvonex.utils;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.utilities.Preconditions;

public class FixedFunction {
    /** Returns the rotation that turns the direction of start into the direction of end. */
    public static Quaternion rotationBetweenVectors(Vector3 start, Vector3 end) {
        Preconditions.checkNotNull(start, "Parameter \"start\" was null.");
        Preconditions.checkNotNull(end, "Parameter \"end\" was null.");
        Vector3 startNorm = start.normalized();
        Vector3 endNorm = end.normalized();
        Quaternion quaternion;

        float cosTheta =  Vector3.dot(startNorm, endNorm);
        // Near-opposite vectors give a near-zero cross product with no usable axis, so this case
        // is handled apart.
        if (cosTheta < -0.99999f) {
            // Opposite directions: rotate 180 degrees around any perpendicular axis.
            Vector3 rotationAxis = Vector3.cross(Vector3.back(), startNorm);
            // If start lies along the back axis, that cross product vanishes, so the right axis is
            // used instead.
            if (rotationAxis.lengthSquared() < 0.01f) {
                rotationAxis = Vector3.cross(Vector3.right(), startNorm);
            }
            quaternion = Quaternion.axisAngle(rotationAxis.normalized(), 180f);
        } else {
            Vector3 rotationAxis = Vector3.cross(startNorm, endNorm);
            // root is 2cos(θ/2) and the cross product has length sinθ. Scaling leaves sin(θ/2) on
            // the axis, and w becomes cos(θ/2). Equal vectors give root 2 and w 1, the identity.
            float root = (float)Math.sqrt((cosTheta + 1.d) * 2.d);
            float scale = 1f / root;
            float x = rotationAxis.x * scale;
            float y = rotationAxis.y * scale;
            float z = rotationAxis.z * scale;
            float w = root * 0.5f;
            quaternion = new Quaternion(x, y, z, w);
        }
        return quaternion;
    }

    /** Returns the rotation that points the local forward axis along forwardInWorld, keeping up as close as possible to desiredUpInWorld. */
    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUpInWorld) {
        Preconditions.checkNotNull(forwardInWorld, "Parameter \"forwardInWorld\" was null.");
        Preconditions.checkNotNull(desiredUpInWorld, "Parameter \"desiredUpInWorld\" was null.");

        // quaternion to rotate local forward vector to input forward vector.
        Quaternion forwardRotation = rotationBetweenVectors(Vector3.forward(), forwardInWorld);
        // local up direction rotated by forwardRotation.
        Vector3 desiredUpModified = Quaternion.rotateVector(forwardRotation, Vector3.up());
        // If forwardInWorld is parallel to desiredUpInWorld, this is zero and so is the up target
        // below.
        Vector3 rightInWorld = Vector3.cross(forwardInWorld, desiredUpInWorld);
        Vector3 perpDesiredUpInWorld = Vector3.cross(rightInWorld, forwardInWorld);
        // quaternion to rotate desiredUpModified to perpDesiredUpInWorld.
        Quaternion upRotation = rotationBetweenVectors(desiredUpModified, perpDesiredUpInWorld);
        // Apply rotations.
        return Quaternion.multiply(upRotation, forwardRotation);
    }
}
