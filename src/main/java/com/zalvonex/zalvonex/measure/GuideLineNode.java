/*
 * Draws a flat white cross of two 6 m bars, one along local z and one along x, both centred on the
 * node; setMaterial recolours both together.
 */
package com.zalvonex.zalvonex.measure;

import com.zalvonex.zalvonex.utils.AsyncResources;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ShapeFactory;

public class GuideLineNode extends Node {
    private Node line = new Node();
    private Node normal;

    public GuideLineNode() {
        // The 0.003 offset is half the 0.006 thickness, so each bar rests on the node's y = 0
        // plane rather than straddling it.
        line.setRenderable(ShapeFactory.makeCube(new Vector3(0.006f, 0.006f, 6f), new Vector3(0, 0.003f, 0), AsyncResources.mWhiteMaterial));
        addChild(line);

        normal = new Node();
        normal.setRenderable(ShapeFactory.makeCube(new Vector3(6f, 0.006f, 0.006f), new Vector3(0, 0.003f, 0), AsyncResources.mWhiteMaterial));
        addChild(normal);
    }

    public void setMaterial(Material material) {
        line.getRenderable().setMaterial(material);
        normal.getRenderable().setMaterial(material);
    }
}
