/*
 * Drives the scene from GLSurfaceView's callbacks. It creates a View3DObject when the surface is
 * created, passes it the surface's aspect ratio on each resize, and draws it every frame over a
 * white clear color. The two rotation angles are kept here so they can be reapplied when the scene
 * object is rebuilt on the first frame.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class View3DRenderer implements GLSurfaceView.Renderer {

    private float angleY;
    private float angleX;

    private int width;
    private int height;
    private float aspect;

    private View3DObject view3dObject;

    private boolean inited = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        view3dObject = new View3DObject();
        angleY = 0.0f;
        angleX = 0.0f;

    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        // The cast is applied before the division, so 1080/1920 gives 0.5625 rather than an
        // integer 0.
        this.aspect = (float)width/height;

        view3dObject.setAspect(this.aspect);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // first clear screen, set data...
        GLES20.glViewport(0, 0, this.width, this.height);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // This runs only on the first frame, and later frames reuse this object. The new object
        // takes the aspect and angles already given to the one it replaces.
        if(!inited) {
            view3dObject = new View3DObject();
            view3dObject.setAspect(this.aspect);
            view3dObject.setRotate(this.angleX, this.angleY);
            inited = true;
        }

        view3dObject.render();

    }


    public float getAngleY(){
        return angleY;
    }

    public float getAngleX(){
        return angleX;
    }

    /**
     * view3dObject is null until onSurfaceCreated runs, so both setters require that callback to
     * have happened first.
     */
    public void setAngleX(float angleX) {
        this.angleX = angleX;
        this.view3dObject.setRotate(this.angleX, this.angleY);
    }

    public void setAngleY(float angleY) {
        this.angleY = angleY;
        this.view3dObject.setRotate(this.angleX, this.angleY);
    }

}
