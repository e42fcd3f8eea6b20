// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Renderable: what a Node shows; only
// its material is kept, nothing is drawn.
package com.google.ar.sceneform.rendering;

public class Renderable {
    private Material material;

    Renderable(Material material) {
        this.material = material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
