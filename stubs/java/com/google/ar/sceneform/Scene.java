// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of the node tree, with its
// camera and sunlight. Each frame it calls its update listeners, then every node's onUpdate.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scene {
    private final List<Node> children = new ArrayList<>();
    private final List<OnUpdateListener> listeners = new ArrayList<>();
    private final Camera camera = new Camera();
    /**
     * A plain Node with no light set, unlike Sceneform, whose sunlight node carries a directional
     * light.
     */
    private final Node sunlight = new Node();

    Scene() {
        addChild(camera);
        addChild(sunlight);
    }

    public Camera getCamera() {
        return camera;
    }

    public Node getSunlight() {
        return sunlight;
    }

    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(Node child) {
        child.detach();
        children.add(child);
        child.setScene(this);
    }

    public void removeChild(Node child) {
        if (children.remove(child)) child.setScene(null);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener l : new ArrayList<>(listeners)) l.onUpdate(frameTime);
        for (Node n : new ArrayList<>(children)) n.dispatchUpdate(this, frameTime);
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }
}
