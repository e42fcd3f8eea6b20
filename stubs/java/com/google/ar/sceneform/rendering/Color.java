// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Color: an RGBA colour, 0..1 each.
package com.google.ar.sceneform.rendering;

public class Color {
    public float r, g, b, a;

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
