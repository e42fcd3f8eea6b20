/*
 * Draws a closed dark-gray outline through a list of points. setVertexData flattens the points
 * into a direct buffer and sets the inherited vertexCount. render enables alpha blending, binds
 * vPosition, vColor and the camera's VP × rotMat as mvpMatrix, draws the points as one
 * GL_LINE_LOOP at width 5, and disables blending.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 门的边框
 *
 */

public class DoorBorder extends IRenderObject{

    // number of coordinates per vertex in this array
        private static final int COORDS_PER_VERTEX =3;

    private float[] positionArray;
    private FloatBuffer vertexBuffer;
    private int positionHandle;

    private int[] colorArray;
    private int colorHandle;

    private int matrixVPHandler;

    /**
     * Alpha is 1.0, so under the blend function in render the outline fully replaces whatever lies
     * behind it.
     */
    private float color[] = {0.25f, 0.25f, 0.25f, 1.0f};

    public DoorBorder(){
        init();
    }

    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        // The count sets both the array length, 3 floats per point, and how many vertices render
        // reads.
        vertexCount = vect.size();
        positionArray = new float[vertexCount * 3] ;
        for(int i=0;i< vertexCount ;i++){
            Vector vec = vect.get(i);
            positionArray[i*COORDS_PER_VERTEX + 0] = vec.x;
            positionArray[i*COORDS_PER_VERTEX + 1] = vec.y;
            positionArray[i*COORDS_PER_VERTEX + 2] = vec.z;
        }

        vertexBuffer = BufferUtil.getFloatbuffer(positionArray);
    }


    private void init(){
    }



    public void render(){
        // Blending is enabled here and disabled at the end of render, so the blend state does not
        // carry over into objects drawn afterwards.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        // Enable a handle to the vertices
            GLES20.glEnableVertexAttribArray(positionHandle);

        // Prepare the coordinate data
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                0, vertexBuffer);



        colorHandle = GLES20.glGetUniformLocation(program, "vColor");

        // Set color for drawing
            GLES20.glUniform4fv(colorHandle, 1, color, 0);

        matrixVPHandler = GLES20.glGetUniformLocation(program, "mvpMatrix");
        //向矩阵传入MVP投影矩阵数据
        float [] tempViewMatrix = camera.getVpMatrix();
        float [] tempMatrix = new float[16];

        //注意矩阵相乘顺序，必需是 VP矩阵左乘M矩阵
        // 将矩阵相乘时，传入存放结果的矩阵
        //tempViewMatrix * RotationMatrix
        //注意:三次相乘的顺序是 P*V*M
        Matrix.multiplyMM(tempMatrix, 0, tempViewMatrix, 0, rotMat, 0);
        GLES20.glUniformMatrix4fv(matrixVPHandler,1,false,tempMatrix,0);


        GLES20.glLineWidth(5);
        // A line loop joins each point to the next and the last point back to the first; four door
        // corners give four edges: 0-1, 1-2, 2-3 and 3-0.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle);

        GLES20.glDisable(GLES20.GL_BLEND);

    }

}
