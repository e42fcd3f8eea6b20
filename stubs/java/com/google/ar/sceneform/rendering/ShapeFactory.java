// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ShapeFactory: simple shapes with a
// material. The shape itself is not built, since nothing is drawn.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public class ShapeFactory {
    public static Renderable makeCylinder(float radius, float height, Vector3 center, Material material) {
        return new Renderable(material);
    }

    public static Renderable makeCube(Vector3 size, Vector3 center, Material material) {
        return new Renderable(material);
    }
}
