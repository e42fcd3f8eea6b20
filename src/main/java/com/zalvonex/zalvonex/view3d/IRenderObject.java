package com.zalvonex.zalvonex.view3d;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * 所有渲染物体的基类：着色程序、相机、模型矩阵
 *
 */

public abstract class IRenderObject {

    /**
     * The camera looks from the origin at (0, 0, 50) (View3DObject.initCamera), so the scene is
     * moved there and the angles turn it in place in front of the eye.
     */
    private static final float SCENE_Z = 50.0f;

    protected int program;
    protected View3DCamera camera;
    // The model matrix M of P*V*M, column-major.
    protected float[] rotMat = new float[16];
    protected int vertexCount;

    public IRenderObject(){
        setRotate(0.0f, 0.0f);
    }

    public void setProgram(int program){
        this.program = program;
    }

    public void setCamera(View3DCamera camera){
        this.camera = camera;
    }

    /**
     * Angles in degrees. A vertex is turned by angleY about the scene's vertical axis first, then
     * tilted by angleX, then moved to SCENE_Z.
     */
    public void setRotate(float angleX, float angleY){
        Matrix.setIdentityM(rotMat, 0);
        Matrix.translateM(rotMat, 0, 0.0f, 0.0f, SCENE_Z);
        Matrix.rotateM(rotMat, 0, angleX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotMat, 0, angleY, 0.0f, 1.0f, 0.0f);
    }

    public abstract void setVertexData(ArrayList<Vector> vect);
}
