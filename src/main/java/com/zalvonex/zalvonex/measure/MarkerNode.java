/*
 * Marks a point on the ground: until tryMark succeeds, each frame it moves to where the camera's
 * forward ray meets the ground anchor's plane and lies flat there. If the ray misses the plane it
 * stays put and flags ceiling, which tryMark reports; a mark is accepted only between 1 and 5 m
 * from the camera.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;

import com.zalvonex.zalvonex.R;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.ViewRenderable;

public class MarkerNode extends Node {

    private boolean marked = false;
    private AnchorNode groundAnchor;
    /**
     * True when the last update's ray did not hit the ground plane ahead of the camera.
     */
    private boolean ceiling = false;

    public MarkerNode(Context context) {
        ViewRenderable.builder()
            .setSizer(new DpToMetersViewSizer(480))
            .setView(context, R.layout.view_corner_marker)
            .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .build()
            .thenAccept(viewRenderable -> setRenderable(viewRenderable));
    }

    public void setGroundAnchor(AnchorNode groundAnchor) {
        this.groundAnchor = groundAnchor;
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        if (marked || groundAnchor == null || getScene() == null) return;

        Camera camera = getScene().getCamera();
        Vector3 hitPoint = MathUtils.rayToPlane(camera.getWorldPosition(), camera.getForward(),
            groundAnchor.getWorldPosition(), groundAnchor.getUp());
        if (hitPoint == null) {
            ceiling = true;
            return;
        }
        ceiling = false;
        setWorldPosition(hitPoint);
        // Forward is the ground's up, so the view lies on the floor; its up follows the camera
        // direction projected onto the floor.
        setWorldRotation(MathUtils.lookRotation(groundAnchor.getUp(), camera.getForward()));
    }

    public String tryMark() {
        if (ceiling) {
            return "Make sure your camera is pointing to the ground.";
        } else if (groundAnchor != null && getScene() != null) {
            Camera camera = getScene().getCamera();
            // Distance of the marker itself, not of the ray; the limits are inclusive, so exactly
            // 1 or 5 m passes.
            float distance = Vector3.subtract(getWorldPosition(), camera.getWorldPosition()).length();

            if (distance < 1) {
                return "Too close to the target, stay away.";
            } else if (distance > 5) {
                return "Too far from the target, move closer.";
            }

            marked = true;
            return null;
        } else {
            return "System error, please press back to quit and restart measurement.";
        }
    }
}
