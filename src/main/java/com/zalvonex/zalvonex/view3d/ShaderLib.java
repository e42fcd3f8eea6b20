/*
 * Compiles and links two GL programs from inline GLSL source and keeps their ids in static fields
 * for render objects to pick up. colorProgram paints every fragment one uniform colour after a
 * single matrix transform; spriteProgram samples a texture over a camera-facing quad. Compile and
 * link failures are only logged, and the program id is returned anyway.
 */
package com.zalvonex.zalvonex.view3d;

import android.opengl.GLES20;
import android.util.Log;

/**
 * 着色器：线和面用的纯色程序，文字标签用的贴图程序
 *
 */

public class ShaderLib {

    private static final String TAG = "ShaderLib";

    /**
     * Expects the whole projection, view and model product in mvpMatrix; each vertex position is
     * multiplied by it.
     */
    private static final String COLOR_VERTEX_SHADER =
            "uniform mat4 mvpMatrix;\n" +
            "attribute vec4 vPosition;\n" +
            "void main() {\n" +
            "  gl_Position = mvpMatrix * vPosition;\n" +
            "}\n";

    /**
     * Fills every fragment with vColor. GLES 2 fragment shaders need a default float precision,
     * which the first line sets.
     */
    private static final String COLOR_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 vColor;\n" +
            "void main() {\n" +
            "  gl_FragColor = vColor;\n" +
            "}\n";

    // The label's point is moved into view space, and the corners are spread there, so the quad
    // always faces the camera. vCorner runs from (-1, -1) to (1, 1); bitmap row 0 is the top.
    private static final String SPRITE_VERTEX_SHADER =
            "uniform mat4 mvMatrix;\n" +
            "uniform mat4 projMatrix;\n" +
            "uniform vec4 vCenter;\n" +
            "uniform vec2 vSize;\n" +
            "attribute vec2 vCorner;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "  vec4 center = mvMatrix * vCenter;\n" +
            "  gl_Position = projMatrix * (center + vec4(vCorner * vSize, 0.0, 0.0));\n" +
            "  texCoord = vec2(vCorner.x + 1.0, 1.0 - vCorner.y) * 0.5;\n" +
            "}\n";

    /**
     * Reads the texture at the coordinate the sprite vertex shader interpolates across the quad.
     */
    private static final String SPRITE_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, texCoord);\n" +
            "}\n";

    /**
     * Both are 0 until loadShaders runs. The ids belong to the GL context that was current at that
     * time.
     */
    public static int colorProgram;
    public static int spriteProgram;

    /**
     * Needs the GL context of the calling thread (the renderer's).
     */
    public static void loadShaders(){
        colorProgram = createProgram(COLOR_VERTEX_SHADER, COLOR_FRAGMENT_SHADER);
        spriteProgram = createProgram(SPRITE_VERTEX_SHADER, SPRITE_FRAGMENT_SHADER);
    }

    private static int createProgram(String vertexSource, String fragmentSource){
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        // Linking happens only after both shaders are attached, since the program needs both
        // stages.
        GLES20.glLinkProgram(program);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On failure, only the info log is written, and the id is still returned to the caller.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is logged, but the shader is still returned and attached, so the error
        // surfaces again at link time.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
