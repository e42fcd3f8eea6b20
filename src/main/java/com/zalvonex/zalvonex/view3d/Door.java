/*
 * Fills a polygon given as points with a half-transparent gray. Either setVertexData overload
 * builds the direct vertex buffer and sets the inherited vertexCount. render turns on alpha
 * blending, uploads vPosition, vColor and VP × rotMat as mvpMatrix, draws a triangle fan, and
 * turns blending off again.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 门（半透明面）
 *
 */

public class Door extends IRenderObject{

    // number of coordinates per vertex in this array
        private static final int COORDS_PER_VERTEX =3;

    private float[] positionArray;
    private FloatBuffer vertexBuffer;
    private int positionHandle;

    private int[] colorArray;
    private int colorHandle;

    private int matrixVPHandler;

    /**
     * The blend function in render uses this alpha of 0.5; over a black background, gray 0.5 shows
     * as 0.5 × 0.5 + 0.5 × 0 = 0.25.
     */
    private float color[] = {0.5f, 0.5f, 0.5f, 0.5f};

    public Door(){
        init();
    }

    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        // Unlike the four-point overload, this one sizes the array to the list exactly, at 3
        // floats per point.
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


    /**
     * Fills four points, 12 floats, at the start of a 48-float array; the remaining floats stay 0.
     * render draws vertexCount vertices, so those four are drawn.
     */
    public void setVertexData(Vector p1, Vector p2, Vector p3, Vector p4) {
        vertexCount = 4;
        positionArray = new float[48] ;
        positionArray[0] = p1.x;
        positionArray[1] = p1.y;
        positionArray[2] = p1.z;

        positionArray[3] = p2.x;
        positionArray[4] = p2.y;
        positionArray[5] = p2.z;

        positionArray[6] = p3.x;
        positionArray[7] = p3.y;
        positionArray[8] = p3.z;

        positionArray[9] = p4.x;
        positionArray[10] = p4.y;
        positionArray[11] = p4.z;

        vertexBuffer = BufferUtil.getFloatbuffer(positionArray);
    }


    private void init(){
    }



    public void render(){
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is src × srcAlpha + dst × (1 − srcAlpha), so with alpha 0.5 the door and
        // whatever lies behind it each contribute half.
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
        // A fan of four vertices forms the triangles 0-1-2 and 0-2-3, which cover the
        // quadrilateral p1 p2 p3 p4 when the points are given in order around its edge.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle);

        // Blending is GL state shared by everything drawn later in the frame, so it is switched
        // off here and opaque objects drawn next stay unblended.
        GLES20.glDisable(GLES20.GL_BLEND);

    }

}
