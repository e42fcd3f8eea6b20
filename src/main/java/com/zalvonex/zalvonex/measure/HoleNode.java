/*
 * Sizes a door or window outline on a wall between the start point and a live CrossNode.
 * startMeasurement places the node just below-left of the cross; each frame onUpdate reads the
 * cross's offset, resizes the HoleView renderable to it, faces the corner's left or right, and
 * tells the cross whether the rectangle is too small. endMeasurement validates and drops the
 * cross, freezing the size.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvonex.zalvonex.R;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;

// 门窗洞
public class HoleNode extends Node {

    private View view;
    private float width = 0f, height = 0f;
    private int type;

    public static final int TYPE_WINDOW = 0, TYPE_DOOR = 1;
    private CrossNode crossNode;
    private CornerNode cornerNode;

    /**
     * 1000 view pixels per metre, so HoleView's 8 px dot radius becomes 0.008 m; the value is
     * copied when the class loads.
     */
    private static float viewScale = 1000;
    private static float radius = HoleView.radius / viewScale;

    public HoleNode(Context context) {
        ViewRenderable.builder()
            .setSizer(view -> new Vector3(width, height, 0))
            .setView(context, R.layout.view_hole)
            .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.LEFT)
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.BOTTOM)
            .build()
            .thenAccept(viewRenderable -> {
                view = viewRenderable.getView();
                setRenderable(viewRenderable);
            });
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        if (view == null || crossNode == null || getScene() == null) return;
        Vector3 camDir = cornerNode.worldToLocalDirection(getScene().getCamera().getForward());
        boolean toRight = camDir.x > 0;

        // Offset of the cross from this node in the cross's axes, x mirrored when facing left.
        // E.g. 0.5 m across and 0.3 m up gives 0.508 by 0.308 m, a 508 by 308 px view.
        Vector3 position = crossNode.worldToLocalPoint(getWorldPosition()).negated();
        if (!toRight) position.x = -position.x;

        // Offsets within one radius collapse to zero size.
        width = position.x > radius ? position.x + radius : 0;
        height = position.y > radius ? position.y + radius : 0;

        view.setLayoutParams(new LinearLayout.LayoutParams((int) (width * viewScale), (int) (height * viewScale)));
        view.requestLayout();
        crossNode.updateContacted(width < radius * 2 || height < radius * 2);
        setWorldRotation(MathUtils.lookRotation(toRight ? cornerNode.getRight() : cornerNode.getLeft(), cornerNode.getUp()));
    }

    public void startMeasurement(CrossNode crossNode) {
        this.crossNode = crossNode;
        cornerNode = crossNode.getHitNode();

        this.crossNode.getScene().addChild(this);
        // 摆正位置
        Vector3 pos = this.crossNode.getWorldPosition();
        // Shifted one radius left and down so the lower-left dot, at (radius, radius) from the
        // bottom-left origin, centres on the cross.
        pos = Vector3.add(pos, this.crossNode.getLeft().scaled(radius));
        pos = Vector3.add(pos, this.crossNode.getDown().scaled(radius));
        setWorldPosition(pos);
    }

    public String endMeasurement() {
        // Success needs both sides over two radii (0.016 m) and the node within 5 m of the camera.
        if (cornerNode == null || getScene() == null) {
            return "System error, please press back to quit and restart measurement.";
        } else if (width <= radius * 2 || height <= radius * 2) {
            return "The cross must be in the upper right corner of the last cross.";
        }
        Camera camera = getScene().getCamera();
        if (Vector3.subtract(getWorldPosition(), camera.getWorldPosition()).length() > 5) {
            return "Too far from the target, move closer.";
        }
        crossNode = null;
        return null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CornerNode getCornerNode() {
        return cornerNode;
    }

    public Vector3 getStartPosition() {
        return localToWorldPoint(new Vector3(radius, radius, 0));
    }

    public Vector3 getEndPosition() {
        return localToWorldPoint(new Vector3(width - radius, height - radius, 0));
    }
}
