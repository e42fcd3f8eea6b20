// Stand-in for Sceneform's com.google.ar.sceneform.collision.Box: a box collision shape. No
// collision testing is done, so its size is not kept.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box {
    public Box(Vector3 size) {
    }
}
