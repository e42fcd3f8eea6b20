package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 四边形（纯色面）
 *
 */

public class Quad extends IRenderObject{

    // number of coordinates per vertex in this array
    private static final int COORDS_PER_VERTEX =3;

    private FloatBuffer vertexBuffer;

    private float color[] = {0.5f, 0.5f, 0.5f, 1.0f};

    /**
     * The first four points of the list are the corners.
     */
    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        setVertexData(vect.get(0), vect.get(1), vect.get(2), vect.get(3));
    }

    /**
     * The corners go round the quad in order, as the triangle fan in render expects.
     */
    public void setVertexData(Vector v1, Vector v2, Vector v3, Vector v4) {
        vertexCount = 4;
        vertexBuffer = BufferUtil.getFloatbuffer(new float[]{
                v1.x, v1.y, v1.z,
                v2.x, v2.y, v2.z,
                v3.x, v3.y, v3.z,
                v4.x, v4.y, v4.z});
    }

    public void render(){
        int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vColor"), 1, color, 0);

        // P*V*M
        float [] tempMatrix = new float[16];
        Matrix.multiplyMM(tempMatrix, 0, camera.getVpMatrix(), 0, rotMat, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "mvpMatrix"), 1, false, tempMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);

        GLES20.glDisableVertexAttribArray(positionHandle);
    }

}
