/*
 * Keeps a projection matrix, a view matrix and their product. Each setter recomputes vpMat as
 * projMat times viewMat, so either can be set first and the product stays current.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.Matrix;

/**
 * 相机：投影矩阵和视图矩阵
 *
 */

public class View3DCamera {

    /**
     * All zeros until setProjMat runs, so vpMat stays zero if only the view has been set.
     */
    private float[] projMat = new float[16];
    private float[] viewMat = new float[16];
    private float[] vpMat = new float[16];

    public void setProjMat(float fovy, float aspect, float near, float far){
        Matrix.perspectiveM(projMat, 0, fovy, aspect, near, far);
        Matrix.multiplyMM(vpMat, 0, projMat, 0, viewMat, 0);
    }

    public void setViewMat(Vector eye, Vector center, Vector up){
        Matrix.setLookAtM(viewMat, 0, eye.x, eye.y, eye.z, center.x, center.y, center.z, up.x, up.y, up.z);
        Matrix.multiplyMM(vpMat, 0, projMat, 0, viewMat, 0);
    }

    /**
     * P * V, column-major. The array is the camera's own: callers read it and must not write it.
     */
    public float[] getVpMatrix(){
        return vpMat;
    }

    /**
     * Like getVpMatrix, these return the camera's own arrays.
     */
    public float[] getProjMatrix(){
        return projMat;
    }

    public float[] getViewMatrix(){
        return viewMat;
    }
}
