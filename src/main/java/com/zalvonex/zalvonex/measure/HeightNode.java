/*
 * Measures height above a ground anchor with a unit cylinder stretched by the node's y scale.
 * Until tryMark, each frame meets the camera ray with a vertical plane through the node that faces
 * the camera, takes the hit's rise along the ground's up as the height, and rescales cylinder,
 * label and rising arrow to it. tryMark freezes the value and undoMark resumes tracking.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.utils.AsyncResources;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.FixedWidthViewSizer;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.rendering.ViewRenderable;

public class HeightNode extends Node {
    private AnchorNode groundAnchor;
    private TextView text_value;
    private ImageView arrowImage;

    private boolean marked = false;
    private float height;
    private Node valueView;
    private Node arrowView;
    private int updateCounter = 0;

    public HeightNode(Context context) {
        // Radius 0.0125, height 1, centred at y 0.5, so it spans 0 to 1 and the y scale equals the
        // height in metres.
        setRenderable(ShapeFactory.makeCylinder(0.0125f, 1, new Vector3(0, 0.5f, 0), AsyncResources.mWhiteMaterial));

        valueView = new Node();
        ViewRenderable.builder()
            .setView(context, R.layout.view_height)
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.RIGHT)
            .build()
            .thenAccept(viewRenderable -> {
                text_value = viewRenderable.getView().findViewById(R.id.text_height_value);
                valueView.setRenderable(viewRenderable);
            });
        addChild(valueView);
        // Children are counter-scaled by 1/height in onUpdate so the label keeps its size.
        valueView.setLocalPosition(new Vector3(-0.1f, 1.0f, 0));

        arrowView = new Node();
        ViewRenderable.builder()
            .setView(context, R.layout.view_arrow_up)
            .setSizer(new FixedWidthViewSizer(0.5f))
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.BOTTOM)
            .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
            .build()
            .thenAccept(viewRenderable -> {
                arrowImage = viewRenderable.getView().findViewById(R.id.arrow_up);
                arrowView.setRenderable(viewRenderable);
            });
        addChild(arrowView);
    }

    public void setGroundAnchor(AnchorNode groundAnchor) {
        this.groundAnchor = groundAnchor;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        if (marked
            || groundAnchor == null
            || getScene() == null
        ) return;

        Camera camera = getScene().getCamera();
        Vector3 selfPos = getWorldPosition();

        Vector3 cameraRay = Vector3.subtract(selfPos, camera.getWorldPosition());
        Vector3 up = groundAnchor.getUp();
        // up × (up × ray) is the negated horizontal part of the camera ray for unit up, the normal
        // of a vertical plane facing the camera.
        Vector3 side = Vector3.cross(up, cameraRay);
        Vector3 plane = Vector3.cross(up, side);

        Vector3 hitPoint = MathUtils.rayToPlane(camera.getWorldPosition(), camera.getForward(), selfPos, plane);

        if (getParent() instanceof MarkerNode) {
            // A MarkerNode parent gets its forward along the ground's up and its up pointing
            // horizontally away from the camera.
            getParent().setWorldRotation(MathUtils.lookRotation(up, plane.negated()));
        }
        setWorldRotation(MathUtils.lookRotation(plane.negated(), up));
        if (hitPoint == null) return;

        height = Vector3.dot(Vector3.subtract(hitPoint, selfPos), up);
        // A non-positive or NaN height becomes 0.01, so the scale is never zero and the 1/height
        // counter-scales stay finite.
        if (!(height > 0f)) height = 0.01f;

        setLocalScale(new Vector3(1, height, 1));
        valueView.setLocalScale(new Vector3(1, 1.0f / height, 1));
        arrowView.setLocalScale(new Vector3(1, 1.0f / height, 1));
        // The arrow moves in metres: local y times height plus 0.8 m/s, wrapping to 0 past 1.6 m.
        // E.g. height 2, local 0.5, 16 ms frame: 1.0128 m, stored as 0.5064.
        float posY = arrowView.getLocalPosition().y * height + frameTime.getDeltaSeconds() * 0.8f;
        if (posY > 1.6f) posY = 0.0f;
        arrowView.setLocalPosition(new Vector3(0, posY / height, 0));

        // The label refreshes every 16th frame, in feet with two decimals.
        if (updateCounter > 15) {
            if (text_value != null)
                text_value.setText("H: " + String.format("%.2f", MathUtils.meter2ft(height)) + " ft");
            updateCounter = 0;
        }
        updateCounter++;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Succeeds only when the camera looks upward relative to the ground (positive dot with its
     * up); the arrow is then detached and onUpdate stops changing the height.
     */
    public String tryMark() {
        if (groundAnchor == null || getScene() == null) {
            return "System error, please press back to quit and restart measurement.";
        } else if (Vector3.dot(getScene().getCamera().getForward(), groundAnchor.getUp()) <= 0) {
            return "The ceiling must be higher than the device";
        }
        marked = true;
        removeChild(arrowView);
        return null;
    }

    public void undoMark() {
        marked = false;
        addChild(arrowView);
    }
}
