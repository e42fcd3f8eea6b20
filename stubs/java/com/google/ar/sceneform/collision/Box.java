// Stand-in for Sceneform's com.google.ar.sceneform.collision.Box: a box collision shape (its size).
// No collision testing is done.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box {
    private final Vector3 size;

    public Box(Vector3 size) {
        this.size = new Vector3(size);
    }
}
