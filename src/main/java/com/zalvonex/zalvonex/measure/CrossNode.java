/*
 * Marks a point on a wall: each frame it meets the camera's forward ray with the walls of the
 * scene's corner nodes, snaps to the first hit inside a wall's width, and faces along that wall's
 * back direction. While unmarked it keeps searching and parks at the camera when nothing is hit.
 * Once tryMark succeeds it stays locked to the chosen corner's wall and only slides along it.
 * updateContacted recolours the marker from outside, for example from HoleNode.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.zalvonex.zalvonex.R;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.ViewRenderable;

import java.util.Collection;

// 十字架
public class CrossNode extends Node {

    /**
     * Corner whose wall the cross lies on; null when the ray meets no wall, which tryMark rejects.
     */
    private CornerNode hitNode;
    private ImageView cross;

    private boolean marked = false;

    public CrossNode(Context context) {
        // 480 dp map to one metre. The view loads asynchronously, so cross stays null and the node
        // has no renderable until the future completes.
        ViewRenderable.builder()
            .setSizer(new DpToMetersViewSizer(480))
            .setView(context, R.layout.view_hole_marker)
            .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .build()
            .thenAccept(viewRenderable -> {
                cross = viewRenderable.getView().findViewById(R.id.view_hole_maker);
                setRenderable(viewRenderable);
            });
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        if (getScene() == null) return;
        Camera camera= getScene().getCamera();
        Vector3 cameraPos = camera.getWorldPosition();

        // Search mode. The locals below shadow the hitNode field, which is written only after the
        // loop, so a corner is adopted only if its wall passes every check.
        if (!marked || hitNode == null) {
            CornerNode hitNode = null;
            WallNode wall = null;
            Vector3 hitPoint = null;

            Collection<Node> children = getScene().getChildren();
            for (Node child : children) {
                if (!(child instanceof CornerNode)) continue;
                CornerNode corner = (CornerNode) child;
                WallNode cornerWall = corner.getWall();
                if (cornerWall == null) continue;

                // distanceRayToPlane returns t with the hit at cameraPos - t·forward, so the
                // negation is the distance ahead; a negative value means the wall lies behind the
                // camera.
                float planeDistance = -MathUtils.distanceRayToPlane(cameraPos, camera.getForward(),
                    cornerWall.getWorldPosition(), cornerWall.getBack());
                if (planeDistance < 0) continue;

                // cameraPos - forward·(-d) equals cameraPos + forward·d, the point d metres ahead
                // on the wall plane.
                Vector3 backPoint = camera.getForward().scaled(-planeDistance);
                Vector3 localPoint = cornerWall.worldToLocalPoint(Vector3.subtract(cameraPos, backPoint));

                // Hits beyond either end of the wall are skipped, while y is only clamped to the
                // corner's height.
                if (localPoint.x < 0 || localPoint.x > cornerWall.getWidth()) continue;

                float height = corner.getHeight();
                if (localPoint.y < 0) localPoint.y = 0;
                else if (localPoint.y > height) localPoint.y = height;
                hitPoint = cornerWall.localToWorldPoint(localPoint);
                hitNode = corner;
                wall = cornerWall;
                // The first match in scene-child order wins, even if another wall is nearer.
                break;
            }
            if (wall != null) {
                setWorldPosition(hitPoint);
                setWorldRotation(MathUtils.lookRotation(wall.getBack(), wall.getUp()));
                this.hitNode = hitNode;
            } else {
                this.hitNode = null;
                setWorldPosition(cameraPos);
            }

        } else {
            // Locked mode: the plane is not checked for being ahead, and both axes are clamped, so
            // a local x of -0.3 becomes 0 and the cross stays within the wall rectangle.
            CornerNode corner = this.hitNode;
            WallNode wall = corner.getWall();
            float planeDistance = MathUtils.distanceRayToPlane(cameraPos, camera.getForward(),
                wall.getWorldPosition(), wall.getBack());
            Vector3 hitPoint = Vector3.subtract(cameraPos, camera.getForward().scaled(planeDistance));

            Vector3 localPoint = wall.worldToLocalPoint(hitPoint);

            float height = corner.getHeight();
            if (localPoint.x < 0) localPoint.x = 0;
            else if (localPoint.x > wall.getWidth()) localPoint.x = wall.getWidth();
            if (localPoint.y < 0) localPoint.y = 0;
            else if (localPoint.y > height) localPoint.y = height;

            setWorldPosition(wall.localToWorldPoint(localPoint));
            setWorldRotation(MathUtils.lookRotation(wall.getBack(), wall.getUp()));
        }
    }

    public CornerNode getHitNode() {
        return hitNode;
    }

    /**
     * Returns a user-facing error text, or null once marked; success needs a wall under the cross.
     */
    public String tryMark() {
        if (getScene() == null) {
            return "System error, please press back to quit and restart measurement.";
        } else if (hitNode == null) {
            return "Not pointing to any wall";
        }
        marked = true;
        return null;
    }

    public void undoMark() {
        marked = false;
        updateContacted(false);
    }

    /**
     * Red tint when contacted, default colours otherwise; cross exists only after the view
     * renderable has loaded.
     */
    public void updateContacted(boolean contacted) {
        cross.setImageTintList(contacted ? ColorStateList.valueOf(0xffd83a2b) : null);
    }
}
