package com.zalvonex.zalvonex.view3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 文字标签：文字画进贴图，在指定点上始终面向相机
 *
 */

public class SpriteText extends IRenderObject{

    // text size of the bitmap in pixels
    private static final float TEXT_SIZE = 48.0f;
    // half the label's height in scene units; its width follows the bitmap's
    private static final float HALF_HEIGHT = 0.75f;

    // the quad's corners, in triangle fan order
    private static final float[] CORNERS = {-1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};

    private FloatBuffer cornerBuffer = BufferUtil.getFloatbuffer(CORNERS);

    private float[] center = {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] size = {0.0f, HALF_HEIGHT};
    private int textureId;

    /**
     * The label sits at the first point of the list.
     */
    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        Vector vec = vect.get(0);
        center = new float[]{vec.x, vec.y, vec.z, 1.0f};
        vertexCount = CORNERS.length / 2;
    }

    /**
     * Draws the text in black on a clear bitmap and uploads it as a new texture. Needs the GL
     * context of the calling thread.
     */
    public void setTextTexture(String text){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.BLACK);
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = (int) (TEXT_SIZE * 1.25f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, TEXT_SIZE, paint);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // a bitmap of any size is allowed only with clamped edges and no mipmaps
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        size[0] = HALF_HEIGHT * width / height;
    }

    public void render(){
        // the bitmap's clear background must not hide what is behind the label
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        int cornerHandle = GLES20.glGetAttribLocation(program, "vCorner");
        GLES20.glEnableVertexAttribArray(cornerHandle);
        cornerBuffer.position(0);
        GLES20.glVertexAttribPointer(cornerHandle, 2, GLES20.GL_FLOAT, false, 0, cornerBuffer);

        // V*M moves the point into view space, P projects the corners spread around it there
        float [] mvMatrix = new float[16];
        Matrix.multiplyMM(mvMatrix, 0, camera.getViewMatrix(), 0, rotMat, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "mvMatrix"), 1, false, mvMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "projMatrix"), 1, false, camera.getProjMatrix(), 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vCenter"), 1, center, 0);
        GLES20.glUniform2fv(GLES20.glGetUniformLocation(program, "vSize"), 1, size, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);

        GLES20.glDisableVertexAttribArray(cornerHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
