// Stand-in for Sceneform's com.google.ar.sceneform.Node: a transform tree node (position,
// rotation, scale relative to its parent or the scene). Nothing is drawn; the renderable is kept.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private Node parent;
    private Scene scene;
    private final List<Node> children = new ArrayList<>();
    private Vector3 localPosition = Vector3.zero();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = Vector3.one();
    private Renderable renderable;
    private boolean enabled = true;

    /** Called once a frame while the node is in a scene and enabled. */
    public void onUpdate(FrameTime frameTime) {
    }

    public void addChild(Node child) {
        child.detach();
        children.add(child);
        child.parent = this;
        child.setScene(scene);
    }

    public void removeChild(Node child) {
        if (children.remove(child)) {
            child.parent = null;
            child.setScene(null);
        }
    }

    /** Takes the node out of its parent node or scene. */
    void detach() {
        if (parent != null) parent.removeChild(this);
        else if (scene != null) scene.removeChild(this);
    }

    void setScene(Scene scene) {
        this.scene = scene;
        for (Node c : children) c.setScene(scene);
    }

    /** The parent node, or null when the node sits directly in the scene or nowhere. */
    public Node getParent() {
        return parent;
    }

    public Scene getScene() {
        return scene;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation;
    }

    public void setLocalScale(Vector3 scale) {
        localScale = new Vector3(scale);
    }

    public Vector3 getWorldPosition() {
        return parent == null ? new Vector3(localPosition) : parent.localToWorldPoint(localPosition);
    }

    public void setWorldPosition(Vector3 position) {
        localPosition = parent == null ? new Vector3(position) : parent.worldToLocalPoint(position);
    }

    private Quaternion getWorldRotation() {
        return parent == null ? localRotation : Quaternion.multiply(parent.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        localRotation = parent == null ? rotation : Quaternion.multiply(parent.getWorldRotation().inverted(), rotation);
    }

    /** Scale, then rotate, then translate, up through every parent. */
    public Vector3 localToWorldPoint(Vector3 point) {
        Vector3 scaled = new Vector3(point.x * localScale.x, point.y * localScale.y, point.z * localScale.z);
        Vector3 inParent = Vector3.add(localPosition, Quaternion.rotateVector(localRotation, scaled));
        return parent == null ? inParent : parent.localToWorldPoint(inParent);
    }

    public Vector3 worldToLocalPoint(Vector3 point) {
        Vector3 inParent = parent == null ? point : parent.worldToLocalPoint(point);
        Vector3 v = Quaternion.rotateVector(localRotation.inverted(), Vector3.subtract(inParent, localPosition));
        return new Vector3(v.x / localScale.x, v.y / localScale.y, v.z / localScale.z);
    }

    /** Rotation only: scale and position do not change a direction. */
    public Vector3 worldToLocalDirection(Vector3 direction) {
        return Quaternion.rotateVector(getWorldRotation().inverted(), direction);
    }

    private Vector3 worldDirection(Vector3 local) {
        return Quaternion.rotateVector(getWorldRotation(), local);
    }

    public Vector3 getForward() {
        return worldDirection(Vector3.forward());
    }

    public Vector3 getBack() {
        return worldDirection(Vector3.back());
    }

    public Vector3 getUp() {
        return worldDirection(Vector3.up());
    }

    public Vector3 getDown() {
        return worldDirection(Vector3.down());
    }

    public Vector3 getLeft() {
        return worldDirection(Vector3.left());
    }

    public Vector3 getRight() {
        return worldDirection(Vector3.right());
    }

    /** Updates this node, then its children, skipping any that left the scene meanwhile. */
    void dispatchUpdate(Scene from, FrameTime frameTime) {
        if (scene != from || !enabled) return;
        onUpdate(frameTime);
        for (Node c : new ArrayList<>(children)) c.dispatchUpdate(from, frameTime);
    }
}
