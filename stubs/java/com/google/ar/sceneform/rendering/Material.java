// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Material: a plain colour, opaque or
// transparent. Nothing is shaded.
package com.google.ar.sceneform.rendering;

public class Material {
    private final Color color;
    private final boolean transparent;

    Material(Color color, boolean transparent) {
        this.color = color;
        this.transparent = transparent;
    }
}
