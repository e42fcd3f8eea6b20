/*
 * A scene node for one room corner. Until it is marked, onUpdate moves it each frame to where the
 * camera's forward ray meets the ground, or the ceiling-height plane if the ray misses the ground.
 * onUpdate also snaps the corner onto the first corner or flags it as touching a neighbour. Once
 * setLastCorner has linked it to a predecessor, the node turns toward that corner and stretches
 * its WallNode and its distance label between the two. tryMark freezes the node in place and
 * undoMark lets it move again.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.utils.AsyncResources;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.rendering.ViewRenderable;

/**
 * represent each corner and wall.
 */
public class CornerNode extends Node {
    private final String TAG = "corner";
    /**
     * Zero until setHeight is called; it drives the pillar scale, the wall height and the ceiling
     * plane.
     */
    private float height = 0;
    /**
     * While true, onUpdate returns at once, so the corner stays where it was marked.
     */
    private boolean marked = false;
    /**
     * Set while this corner is within 0.15 of a corner it may not overlap. It blocks tryMark and
     * tints the marker.
     */
    private boolean contacted = false;
    private Context context;
    private Node marker;
    private Node pillar;// height of the point
    private Node distance;// node of measured distance
    private TextView text_distance;
    private View distanceView;
    private GuideLineNode guideline;// guide line
    private ImageView markerView;// corner marker image

    private AnchorNode groundAnchor;

    // wall related structure
    private CornerNode lastCorner;
    private WallNode wall;

    public CornerNode(Context context) {
        super();
        this.context = context;

        marker = new Node();
        // Both view renderables load asynchronously. markerView, distanceView and text_distance
        // stay null until their callbacks run, which is why later code checks them.
        ViewRenderable.builder()
                .setSizer(new DpToMetersViewSizer(480))
                .setView(context, R.layout.view_corner_marker)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build().thenAccept(viewRenderable -> {
            markerView = viewRenderable.getView().findViewById(R.id.view_marker);
            marker.setRenderable(viewRenderable);
        });
        addChild(marker);
        marker.setLocalRotation(MathUtils.lookRotation(Vector3.up(), Vector3.forward()));

        pillar = new Node();
        // A unit-height cylinder centred 0.5 up spans 0 to 1 above the corner. setHeight scales
        // it, so a height of 2.5 makes the pillar span 0 to 2.5.
        pillar.setRenderable(
                ShapeFactory.makeCylinder(
                        0.0125f,
                        1f,
                        new Vector3(0f, 0.5f, 0f),
                        AsyncResources.mWhiteMaterial
                )
        );
        addChild(pillar);

        distance = new Node();
        ViewRenderable.builder()
                .setView(context, R.layout.view_distance)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.LEFT)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build().thenAccept(viewRenderable -> {
            distanceView = viewRenderable.getView();
            text_distance = viewRenderable.getView().findViewById(R.id.tv_distance);
            distance.setRenderable(viewRenderable);
        });
    }

    public void setHeight(float height) {
        this.height = height;
        pillar.setLocalScale(new Vector3(1f, height, 1f));
    }

    /**
     * The wall and distance label are created only on the first call, and the wall takes the
     * height set at that moment. The guideline is created again only if it is missing.
     */
    public void setLastCorner(CornerNode corner) {
        this.lastCorner = corner;
        if (wall==null) {
            wall = new WallNode(context);
            wall.setHeight(height);
            addChild(wall);
            addChild(distance);
            distance.setLocalPosition(Vector3.up().scaled(0.1f));
        }
        if (guideline==null){
            guideline = new GuideLineNode();
            addChild(guideline);
        }
    }

    public void setGroundAnchor(AnchorNode anchor) {
        this.groundAnchor = anchor;
    }

    public WallNode getWall(){return wall;}

    public float getHeight(){return height;}

    @Override
    public void onUpdate(FrameTime frameTime) {
        if (marked || groundAnchor == null || getScene()==null) return;
        // Contact is cleared first, then recomputed against the other corners below.
        updateContacted(false);
        Camera camera = getScene().getCamera();
        // adjust the position of this corner.
        Vector3 mark = MathUtils.rayToPlane(camera.getWorldPosition(), camera.getForward(), // camera ray
                groundAnchor.getWorldPosition(), groundAnchor.getUp()); // ground plane
        // When the ray misses the ground, it is intersected with a downward-facing plane at the
        // given height, and the hit is dropped by that height back to the ground. The markers of
        // every corner are raised to that height so they appear at the ceiling.
        if (mark == null){
            Vector3 groundPos = Vector3.add(groundAnchor.getWorldPosition(), groundAnchor.getUp().scaled(height));
            Vector3 mark2 = MathUtils.rayToPlane(camera.getWorldPosition(), camera.getForward(),
                    groundPos, groundAnchor.getDown());// height plane
            if (mark2 == null) return;
            mark = Vector3.add(mark2, groundAnchor.getDown().scaled(height));
            // This loop changes every CornerNode in the scene, not only this one.
            for (Node n: getScene().getChildren()){
                if (n instanceof CornerNode){// locally adjust height of marker
                    ((CornerNode) n).marker.setLocalPosition(Vector3.up().scaled(height));
                }
            }
            if (guideline!=null) guideline.setLocalPosition(Vector3.up().scaled(height));
        }else {
            for (Node n: getScene().getChildren()){
                if (n instanceof CornerNode){// locally adjust height of marker
                    ((CornerNode) n).marker.setLocalPosition(Vector3.zero());
                }
            }
            if (guideline!=null) guideline.setLocalPosition(Vector3.zero());
        }
        setWorldPosition(mark);

        for (Node n:getScene().getChildren()){
            if (!(n instanceof CornerNode) || n == this)
                continue;
            // Within 0.15 of another corner: if that corner has a predecessor, or is this corner's
            // own predecessor, both are flagged as contacted. Otherwise the other corner must be
            // the first one, and this corner snaps exactly onto it, which lets the outline close.
            if (Vector3.subtract(n.getWorldPosition(), getWorldPosition()).length() < 0.15f){// very close to other corner
                CornerNode c = (CornerNode) n;
                if (c.lastCorner != null || this.lastCorner == n) {// this node ask to get connected with another corner node.
                    updateContacted(true);
                    c.updateContacted(true);
                } else {// only move, no connection
                    setWorldPosition(n.getWorldPosition());
                }
            }else{
                ((CornerNode) n).updateContacted(false);
            }
        }

        if (lastCorner!=null){
            // mean while, adjust the last wall.
            Vector3 directionFromLast = Vector3.subtract(lastCorner.getWorldPosition(), getWorldPosition());
            float w = directionFromLast.length();
            if (wall!=null) wall.setWidth(w);
            setWorldRotation(MathUtils.lookRotation(directionFromLast, groundAnchor.getUp()));

            distance.setWorldRotation(MathUtils.lookRotation(wall.getForward(), groundAnchor.getUp()));
            if (distanceView!=null) distanceView.setLayoutParams(new LinearLayout.LayoutParams(MathUtils.meter2px(w),MathUtils.meter2px(0.096f)));
            // The label shows the length in feet with two decimals.
            if (text_distance!=null) text_distance.setText(String.format("%.2f", MathUtils.meter2ft(w))+"ft");
        }
        if (guideline != null && lastCorner!=null && lastCorner.wall!=null){
            // The angle between this wall and the previous one is reduced modulo 90. For example,
            // 92° gives 2 and a white guideline, while 60° gives a yellow one.
            float angle = Vector3.angleBetweenVectors(wall.getForward(),lastCorner.wall.getForward()) % 90;
            if (angle > 85 || angle<5)
                guideline.setMaterial(AsyncResources.mWhiteMaterial);
            else
                guideline.setMaterial(AsyncResources.mYellowMaterial);
        }
    }

    /**
     * try to get this corner marked.
     * @return null if succeed, otherwise reason for failure.
     */
    public String tryMark(){
        // The checks run in order: missing anchor or scene, contact with another corner, then more
        // than 5 from the camera. The first failure is returned as its message.
        if (groundAnchor==null || getScene()==null)
            return "System error, please press back to quit and restart measurement.";

        if (contacted)
            return "Too close to other corner.";

        Camera camera = getScene().getCamera();
        // check validity
        Vector3 v1 = Vector3.subtract(this.getWorldPosition(), camera.getWorldPosition());
        if (v1.length() > 5f)
            return "Too far from the target, move closer.";

        // On success the guideline is removed; undoMark puts it back.
        if (guideline!=null){
            removeChild(guideline);
            guideline = null;
        }

        marked = true;
        return null;
    }

    /**
     * Restores the guideline and clears marked, so onUpdate moves the corner again from the next
     * frame on.
     */
    public void undoMark(){
        if (this.guideline == null){
            guideline = new GuideLineNode();
            addChild(guideline);
        }
        marked = false;
    }

    private void updateContacted(boolean contact){
        // The tint changes only when the state changes. If the marker view has not loaded yet, the
        // tint is skipped.
        if (contacted == contact) return;
        contacted = contact;
        if (markerView!=null) markerView.setImageTintList(contacted? ColorStateList.valueOf(0xffd83a2b):null);
    }
}
