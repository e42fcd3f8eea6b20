/*
 * Runs a step-driven AR measuring flow on top of ArFragment. Each frame, onUpdate waits for a
 * tracked upward-facing horizontal plane, anchors it and reports step 100 to the activity. After
 * that, it refreshes the floor preview through update using the activity's current step. The
 * activity enters each step by calling stepTo, which creates the scene nodes for that step and
 * replaces the Mark and Undo button listeners: 101 places a marker, 102 measures height, 201 and
 * 202 mark corners until the outline closes, and 301 to 304 measure holes. Marked corners and
 * holes build up in cornerNodes and holeNodes, and exportAsString writes them out as text lines.
 */
package com.zalvonex.zalvonex.measure;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvonex.zalvonex.activities.ARActivity;
import com.zalvonex.zalvonex.fragments.TwoButtonDialogFragment;
import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.ArFragment;

import java.util.ArrayList;
import java.util.List;

public class ARMeasureFragment extends ArFragment {
    private static final String TAG = "arf";
    private ARActivity activity;
    private Scene scene;

    private Plane groundPlane;
    private AnchorNode groundAnchor;
    private MarkerNode markerNode;
    private HeightNode heightNode;

    /**
     * Marked corners in marking order. Each corner after the first owns the WallNode leading back
     * to its predecessor.
     */
    private List<CornerNode> cornerNodes = new ArrayList<>();
    private List<HoleNode> holeNodes = new ArrayList<>();

    /**
     * The corner that currently follows the camera's aim. It is added to cornerNodes only once it
     * has been marked.
     */
    private CornerNode movingNode;
    private CrossNode crossNode;
    private HoleNode measuringNode;

    /**
     * Replaced by the measured height at step 102 and then given to every new corner through
     * setHeight.
     */
    private float height = 2.5f;// in meters

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ARActivity) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The plane discovery hint is hidden and given no instruction view.
        getPlaneDiscoveryController().hide();
        getPlaneDiscoveryController().setInstructionView(null);

        scene = getArSceneView().getScene();
        if (scene.getSunlight()!=null)
            scene.getSunlight().setEnabled(false);
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);
        Frame frame = this.getArSceneView().getArFrame();
        // Frames are skipped while no frame is available or the camera is not tracking.
        if (frame == null)    return;
        if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) return;

        if (groundPlane==null){// getting the ground plane.
            // Only planes updated in this frame are checked. The first tracked, upward-facing one
            // becomes the ground, anchored at its center pose.
            for(Plane plane: frame.getUpdatedTrackables(Plane.class)){// wait for tracking.
                if (plane.getTrackingState() == TrackingState.TRACKING && plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING) {
                    activity.stepTo(100);
                    groundPlane = plane;
                    groundAnchor = new AnchorNode(groundPlane.createAnchor(groundPlane.getCenterPose()));
                    break;
                }
            }
        }else{// ground was previously tracked
            if (groundPlane.getTrackingState()==TrackingState.TRACKING){// valid state
                update(activity.step);
            }else if(groundPlane.getTrackingState()==TrackingState.STOPPED){// no longer tracked
                // A STOPPED plane is dropped so that the next frames search again. In any other
                // non-tracking state the plane is kept but update is not called.
                groundPlane = null;
            }
        }
    }

    /**
     * Statuses without a case here (such as 100, 200 and 300) change nothing in this fragment.
     */
    public void stepTo(int status){
        switch(status) {
            case 0:
                // Clearing the plane makes onUpdate look for a new ground plane. Nodes that
                // already exist are left untouched.
                groundPlane = null;
                break;
            case 101:
                markerNode = new MarkerNode(getContext());
                markerNode.setGroundAnchor(groundAnchor);
                scene.addChild(markerNode);
                activity.measureFragment.setBtnMarkListener(view -> {
                    // tryMark returns null on success; any other value is a message, shown for 2
                    // seconds.
                    String tryMark = markerNode.tryMark();
                    if (tryMark == null){// success
                        activity.stepTo(102);
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                break;
            case 102:
                heightNode = new HeightNode(getContext());
                heightNode.setGroundAnchor(groundAnchor);
                markerNode.addChild(heightNode);
                // Removes the marker and height nodes; step 101 then builds a fresh marker.
                View.OnClickListener undoMarker = view -> {
                    scene.removeChild(markerNode);markerNode = null;
                    scene.removeChild(heightNode);heightNode = null;
                    activity.stepTo(101);
                };
                activity.measureFragment.setBtnMarkListener(view->{
                    // Presses are ignored while a marked height is waiting to be committed.
                    if (heightNode.isMarked()) return;
                    String tryMark = heightNode.tryMark();
                    if (tryMark == null){// success
                        height = heightNode.getHeight();
                        // Commits after 1.5 s. Until then this Undo listener cancels the pending
                        // task and unmarks, so marker and height nodes stay in place, and hands
                        // Undo back to the marker step.
                        Handler handler = new Handler();
                        // The Mark button stays disabled for the 1.5-second wait. Either the
                        // commit task or the Undo listener enables it again.
                        view.setEnabled(false);
                        Runnable task = ()-> {
                            // hide markNode and heightNode
                            scene.removeChild(markerNode); markerNode = null;
                            scene.removeChild(heightNode); heightNode = null;
                            activity.stepTo(200);
                            view.setEnabled(true);
                        };
                        activity.measureFragment.setBtnUndoListener(view2-> {
                            handler.removeCallbacks(task);
                            view.setEnabled(true);
                            heightNode.undoMark();
                            activity.measureFragment.setBtnUndoListener(undoMarker);
                        });
                        handler.postDelayed(task, 1500);
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                activity.measureFragment.setBtnUndoListener(undoMarker);
                break;
            case 201:
                movingNode = new CornerNode(getContext());
                movingNode.setGroundAnchor(groundAnchor);
                movingNode.setHeight(height);
                scene.addChild(movingNode);
                activity.measureFragment.setBtnMarkListener(view->{
                    String tryMark = movingNode.tryMark();
                    if (tryMark == null){// success
                        // Only a successfully marked corner is stored. Step 202 then creates the
                        // next corner, linked to this one.
                        cornerNodes.add(movingNode);
                        activity.stepTo(202);
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                // Undo on the first corner discards it and returns to step 100.
                activity.measureFragment.setBtnUndoListener(view -> {
                    scene.removeChild(movingNode);
                    activity.stepTo(100);
                });
                break;
            case 202:
                boolean sealedYet = false;
                // If the outline is already closed when step 202 is entered again (for example,
                // when Undo leaves hole mode), the closing corner is reused instead of adding a
                // new one.
                if (cornerNodes.size() > 1){// first and last corner coincide: loop closed
                    Vector3 pFirst = cornerNodes.get(0).getWorldPosition();
                    Vector3 pLast = cornerNodes.get(cornerNodes.size()-1).getWorldPosition();
                    if (MathUtils.distance(pFirst, pLast) < 0.01f){
                        // Back from hole mode: the closing corner moves again, as Undo does.
                        sealedYet = true;
                        movingNode = cornerNodes.remove(cornerNodes.size()-1);
                        movingNode.undoMark();
                    }
                }
                if (!sealedYet){
                    movingNode = new CornerNode(getContext());
                    movingNode.setGroundAnchor(groundAnchor);
                    movingNode.setHeight(height);
                    // setHeight runs before setLastCorner, because the wall created there copies
                    // the corner's height.
                    movingNode.setLastCorner(cornerNodes.get(cornerNodes.size()-1));
                    scene.addChild(movingNode);
                }
                activity.measureFragment.setBtnMarkListener(view->{
                    String tryMark = movingNode.tryMark();
                    if (tryMark == null){// success
                        cornerNodes.add(movingNode);
                        // The outline closes when the new corner lies within 0.01 of the first
                        // one. For example, first at (0,0,0) and new at (0.005,0,0) gives 0.005 <
                        // 0.01, so step 300 follows. CornerNode snaps a corner onto the first
                        // corner once it is within 0.15, which makes this test pass.
                        if (MathUtils.distance(movingNode.getWorldPosition(), cornerNodes.get(0).getWorldPosition()) < 0.01f){
                            movingNode = null;
                            activity.stepTo(300);
                        }else {
                            movingNode = null;
                            activity.stepTo(202);
                        }
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                // Undo discards the moving corner and makes the last marked corner movable again.
                // If no marked corner remains, that corner is removed too and step 201 starts
                // over.
                activity.measureFragment.setBtnUndoListener(view -> {
                    scene.removeChild(movingNode);
                    movingNode = cornerNodes.remove(cornerNodes.size()-1);
                    movingNode.undoMark();
                    if (cornerNodes.isEmpty()) {// no more wall.
                        scene.removeChild(movingNode);
                        movingNode = null;
                        activity.stepTo(201);
                    }
                });
                break;
            case  303:
                // The first two listeners store the pending hole with type 1 or type 0. The third
                // asks for confirmation before discarding it. All three go on to step 304.
                activity.measureFragment.setBtnGroupHoleListener(view->{
                    measuringNode.setType(1);
                    holeNodes.add(measuringNode);
                    measuringNode = null;
                    activity.stepTo(304);
                }, view->{
                    measuringNode.setType(0);
                    holeNodes.add(measuringNode);
                    measuringNode = null;
                    activity.stepTo(304);
                },view->{
                    TwoButtonDialogFragment.TwoButtonDialogFragmentBuilder.builder().setTitle("Delete the selected area?")
                            .setContent("Are you sure you want to delete this door/window?")
                            .setOKButtonText("Delete")
                            .setOkListener(view2->{
                                // A deleted hole is removed from the scene and never added to
                                // holeNodes.
                                scene.removeChild(measuringNode);
                                measuringNode = null;
                                activity.stepTo(304);}).build().show(getFragmentManager());
                });
                break;

            case  304:
                break;
            case 301:
                // The cross node is reused if it already exists, but every entry to step 301
                // starts a new HoleNode.
                if (crossNode == null) {
                    crossNode = new CrossNode(getContext());
                    scene.addChild(crossNode);
                }
                measuringNode = new HoleNode(getContext());
                activity.measureFragment.setBtnMarkListener(view -> {
                    String tryMark = crossNode.tryMark();
                    if (tryMark == null) {// success
                        // The hole measurement starts from the position where the cross was
                        // marked.
                        measuringNode.startMeasurement(crossNode);
                        activity.stepTo(302);
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                activity.measureFragment.setBtnUndoListener(view -> {
                    // With no holes left, Undo leaves hole mode and returns to step 202, which
                    // reopens the closing corner. Otherwise it removes the most recent hole.
                    if (holeNodes.isEmpty()){
                        measuringNode = null;
                        scene.removeChild(crossNode);
                        crossNode = null;
                        activity.stepTo(202);
                    }else {
                        scene.removeChild(holeNodes.remove(holeNodes.size() - 1));
                    }
                });
                break;
            case 302:
                activity.measureFragment.setBtnMarkListener(view -> {
                    // endMeasurement follows the same convention: null on success, otherwise a
                    // message.
                    String tryMark = measuringNode.endMeasurement();
                    if (tryMark == null) {// success
                        scene.removeChild(crossNode);
                        crossNode = null;
                        activity.stepTo(303);
                    } else {
                        activity.measureFragment.showForMilliSeconds(tryMark, 2000);
                    }
                });
                activity.measureFragment.setBtnUndoListener(view -> {
                    scene.removeChild(measuringNode);
                    measuringNode = null;
                    // Undo drops the half-measured hole and unmarks the cross, so step 301
                    // measures again from the start.
                    crossNode.undoMark();
                    activity.stepTo(301);
                });
                break;
        }
    }

    public void stepOut(int status){

    }

    /**
     * Flattens the corners into x,z pairs in the ground anchor's local frame, with the moving
     * corner last. For example, 3 corners plus a moving one give 8 floats, and the moving corner
     * fills indices 6 and 7. The flag is true only before step 300 while a corner is still moving.
     */
    private void update(int status) {
        if (status>201) {// corners exist: refresh the preview
            int n = cornerNodes.size()*2;
            if (movingNode!=null) n += 2;
            float[] points = new float[n];
            for (int i = 0; i < cornerNodes.size(); ++i) {
                Vector3 point = groundAnchor.worldToLocalPoint(cornerNodes.get(i).getWorldPosition());
                points[i*2] = point.x;
                points[i*2+1] = point.z;
            }
            if (movingNode!=null){
                Vector3 point = groundAnchor.worldToLocalPoint(movingNode.getWorldPosition());
                points[n-2] = point.x;
                points[n-1] = point.z;
            }
            activity.measureFragment.updatePreview(points, status<300 && movingNode!=null);
        }
    }

    /**
     * The first line carries the room height. Each corner that has a wall then adds a "Wall" line
     * with the wall's far end (a point at local x equal to the width) and its own position, each
     * written z first and then x. After that come "Hole" lines for the holes that belong to that
     * corner.
     */
    public String exportAsString(){
        String str = "";
        str += "Room 17 MyRoom " + height + "\n";
        for (CornerNode c: cornerNodes){
            WallNode w = c.getWall();
            if (w==null) continue;
            Vector3 a = w.localToWorldPoint(Vector3.right().scaled(w.getWidth()));
            Vector3 b = w.getWorldPosition();
            str += "Wall " + a.z + " " + a.x + " " + b.z + " " + b.x + "\n";
            float l = w.getWidth();
            for (HoleNode h : holeNodes){
                if (h.getCornerNode() != c) continue;
                // Hole endpoints are converted into the wall's frame and measured from the far
                // end. For example, with a width of 3 and a.x of 1, 3 - 1 = 2 is written. The
                // values that follow are the height b.y - a.y, the bottom a.y and the type.
                a = w.worldToLocalPoint(h.getStartPosition());
                b = w.worldToLocalPoint(h.getEndPosition());
                str += "Hole " + (l - a.x) + " " + (l - b.x) + " true " + (b.y - a.y) + " " + a.y + " " + h.getType() + "\n";
            }
        }
        return str;
    }

}
