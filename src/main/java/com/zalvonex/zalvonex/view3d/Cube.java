/*
 * Draws a wireframe box from eight corner points as 24 line segments. setVertexData copies the
 * corners face by face, through six builder methods, into a 144-float array and wraps it in a
 * direct buffer. render binds that buffer to the vPosition attribute of the inherited shader
 * program, sets a black vColor, uploads the camera's view-projection matrix times rotMat as
 * mvpMatrix, and draws. setVertexData must run before render, because vertexBuffer stays null
 * until then.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 正方体
 *
 */

public class Cube extends IRenderObject{

    // number of coordinates per vertex in this array
        private static final int COORDS_PER_VERTEX =3;

    /**
     * Flat x, y, z triples for 48 vertices; the builder methods write it at fixed float offsets 0,
     * 24, 48, 72, 96 and 120.
     */
    private float[] positionArray;
    /**
     * Direct copy of positionArray that glVertexAttribPointer reads from; it is replaced on each
     * setVertexData call.
     */
    private FloatBuffer vertexBuffer;
    /**
     * This and the other handles are looked up again on every render, so the fields only keep the
     * most recent lookup.
     */
    private int positionHandle;

    private int[] colorArray;
    private int colorHandle;

    private int matrixVPHandler;

    /**
     * RGBA opaque black, uploaded as vColor on each render.
     */
    private float color[] = {0.0f, 0.0f, 0.0f, 1.0f};

    public Cube(){
        init();
    }

    /**
     * Needs at least eight corners, since indices 0 to 7 are read; a shorter list throws
     * IndexOutOfBoundsException before vertexBuffer is replaced. Faces use front 0-4-5-1, back
     * 3-7-6-2, left 3-7-4-0, right 1-5-6-2, top 0-1-2-3 and bottom 4-5-6-7. Every box edge belongs
     * to two faces, so each of the 12 edges is written twice, giving 24 segments.
     */
    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        //六个面各4条边，每条边2个顶点，共48个顶点
        int cnt = 6*4*2;
        // cnt is 48 vertices, and 3 coordinates each gives 144 floats.
        positionArray = new float[cnt*3] ;
        buildFrontSide(vect);
        buildBackSide(vect);
        buildLeftSide(vect);
        buildRightSide(vect);
        buildTopSide(vect);
        buildBottomSide(vect);

        // The buffer is built only after all six faces are written; building it earlier would copy
        // zeros for the faces not yet filled.
        vertexBuffer = BufferUtil.getFloatbuffer(positionArray);
    }


    /**
     * Writes floats 0 to 23 as four segments of two vertices each, so every corner appears twice;
     * for example, corner 4 ends the first segment and starts the second.
     */
    private void buildFrontSide(ArrayList<Vector> vect){

        //-------------front-----
        //first line
        int i=0 ;
        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;

        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;

        //second line
        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;

        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        //third line
        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;

        //forth line
        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;

        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;


    }

    /**
     * Starts at float 24, right after the front face, because each face takes 4 segments × 2
     * vertices × 3 floats = 24 floats.
     */
    private void buildBackSide(ArrayList<Vector> vect){
        //-------------back-----
        //first line
        int i=24;
        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;

        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        //second line
        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        //third line
        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        //forth line
        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;
    }

    /**
     * Starts at float 48; its segments 3-7 and 0-3 repeat edges that the back and top faces also
     * write.
     */
    private void buildLeftSide(ArrayList<Vector> vect){
        //-------------left-----
        //first line
        int i=48;
        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;

        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        //second line
        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;

        //third line
        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;

        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;

        //forth line
        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;

        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;
    }

    /**
     * Starts at float 72 and closes the loop 1, 5, 6, 2.
     */
    private void buildRightSide(ArrayList<Vector> vect){
        //-------------right-----
        //first line
        int i=72;
        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;

        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        //second line
        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        //third line
        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        //forth line
        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;
    }

    /**
     * Starts at float 96; the loop 0, 1, 2, 3 takes the first four corners in list order.
     */
    private void buildTopSide(ArrayList<Vector> vect){
        //-------------top-----
        //first line
        int i=96;
        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;

        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;

        //second line
        positionArray[i++] = vect.get(1).x;
        positionArray[i++] = vect.get(1).y;
        positionArray[i++] = vect.get(1).z;

        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        //third line
        positionArray[i++] = vect.get(2).x;
        positionArray[i++] = vect.get(2).y;
        positionArray[i++] = vect.get(2).z;

        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;

        //forth line
        positionArray[i++] = vect.get(3).x;
        positionArray[i++] = vect.get(3).y;
        positionArray[i++] = vect.get(3).z;

        positionArray[i++] = vect.get(0).x;
        positionArray[i++] = vect.get(0).y;
        positionArray[i++] = vect.get(0).z;
    }

    /**
     * Starts at float 120 and ends at float 143, the last slot of the 144-float array.
     */
    private void buildBottomSide(ArrayList<Vector> vect){
        //-------------bottom-----
        //first line
        int i=120;
        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;

        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        //second line
        positionArray[i++] = vect.get(5).x;
        positionArray[i++] = vect.get(5).y;
        positionArray[i++] = vect.get(5).z;

        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        //third line
        positionArray[i++] = vect.get(6).x;
        positionArray[i++] = vect.get(6).y;
        positionArray[i++] = vect.get(6).z;

        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        //forth line
        positionArray[i++] = vect.get(7).x;
        positionArray[i++] = vect.get(7).y;
        positionArray[i++] = vect.get(7).z;

        positionArray[i++] = vect.get(4).x;
        positionArray[i++] = vect.get(4).y;
        positionArray[i++] = vect.get(4).z;
    }



    private void init(){
    }


    /**
     * On each call it binds the vertices, uploads color and matrix, and draws 48 vertices as 24
     * separate segments. It then disables the attribute array, because that is shared GL state
     * that later draws would otherwise still see.
     */
    public void render(){

        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        // Enable a handle to the vertices
            GLES20.glEnableVertexAttribArray(positionHandle);

        // Prepare the coordinate data
        vertexBuffer.position(0);
        // GL reads from the buffer's current position, so the buffer is rewound just before this
        // call; stride 0 means the three floats of each vertex are packed back to back.
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                0, vertexBuffer);



        // If the program has no vColor uniform, the location is -1 and GL ignores the upload
        // without error.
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
        // multiplyMM puts VP on the left, so for a vertex v the shader receives VP·(rotMat·v): the
        // rotation applies in model space first, then the camera. transpose is false because
        // android.opengl.Matrix already stores matrices in the column-major order GL expects.
        GLES20.glUniformMatrix4fv(matrixVPHandler,1,false,tempMatrix,0);


        // This is thicker than the width of 5 used by CubeTop, CubeBottom and the door classes; GL
        // clamps widths outside the range the device supports.
        GLES20.glLineWidth(10);
        // 48 must match cnt in setVertexData, so changing the number of segments means changing
        // both.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 48);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle);

    }

}
