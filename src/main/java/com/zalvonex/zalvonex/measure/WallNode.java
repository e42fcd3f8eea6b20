/*
 * A Sceneform node showing the view_wall layout as a flat panel. The sizer lambda reads the width
 * and height fields when it is called, so setWidth and setHeight change the size it reports. The
 * renderable is built asynchronously and attached when ready, so the node draws nothing right
 * after construction. Left and bottom alignment put the node's origin at the panel's lower-left
 * corner.
 */
package com.zalvonex.zalvonex.measure;

import android.content.Context;

import com.zalvonex.zalvonex.R;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;

public class WallNode extends Node {

    private float width = 0, height = 0;

    public WallNode(Context context) {
        ViewRenderable.builder()
                .setSizer(view -> new Vector3(width, height, 0.0f))
                .setView(context, R.layout.view_wall)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.LEFT)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.BOTTOM)
                .build()
                .thenAccept(this::setRenderable);

        // Turns the panel 90 degrees about the world up axis.
        setWorldRotation(Quaternion.axisAngle(Vector3.up(), 90f));
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        Scene scene = getScene();
        if (scene == null) {
            return;
        }
    }

}
