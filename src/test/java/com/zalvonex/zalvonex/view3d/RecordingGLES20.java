/*
 * Records, in static fields, the GLES20 calls a renderer makes, so tests can inspect what was
 * drawn. Programs, shaders and textures take ids from one shared counter, so no two ids collide.
 * The shadow tracks the program in use, the bound texture, the last vertex pointer and the uniform
 * matrices by name. Each glDrawArrays snapshots that state into a Draw. The nested GLUtils shadow
 * marks the bound texture as holding an image. The state persists across tests until reset is
 * called.
 */
package com.zalvonex.zalvonex.view3d;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test shadow of GLES20: the JVM has no GL, so the calls the renderer makes are recorded here.
 * Calls not listed fall to Robolectric's no-op natives.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {

    /** One glDrawArrays with the state it drew with. */
    public static class Draw {
        /**
         * mode and count are as passed to glDrawArrays; program and texture are the ones current
         * at that call.
         */
        public int mode, count, program, texture;
        /**
         * The last matrix uploaded for the uniform named mvpMatrix, or null if none was.
         */
        public float[] mvp;
        /**
         * Tests read it as consecutive x, y, z floats.
         */
        public FloatBuffer vertices;
    }

    public static final List<Draw> draws = new ArrayList<>();
    public static final Set<Integer> linked = new HashSet<>();
    public static final Set<Integer> texturesWithImage = new HashSet<>();
    public static int[] viewport;

    private static int nextId;
    private static int program;
    private static int texture;
    private static Buffer pointer;
    private static final List<String> uniformNames = new ArrayList<>();
    private static final Map<String, float[]> matrices = new HashMap<>();

    /**
     * nextId, program, texture, pointer and uniformNames are not cleared, so ids keep rising
     * across tests and old uniform locations stay valid.
     */
    public static void reset() {
        draws.clear();
        linked.clear();
        texturesWithImage.clear();
        matrices.clear();
        viewport = null;
    }

    @Implementation
    protected static int glCreateProgram() { return ++nextId; }

    @Implementation
    protected static int glCreateShader(int type) { return ++nextId; }

    @Implementation
    protected static void glLinkProgram(int program) { linked.add(program); }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        // Any pname is answered with this link flag: linked only if glLinkProgram was called for
        // that id.
        params[offset] = linked.contains(program) ? GLES20.GL_TRUE : GLES20.GL_FALSE;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every shader query reports GL_TRUE, so compile checks always pass.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glUseProgram(int p) { program = p; }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ++nextId;
    }

    @Implementation
    protected static void glBindTexture(int target, int t) { texture = t; }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        viewport = new int[]{x, y, width, height};
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        // Each lookup appends the name, so the same name asked twice gets two locations, both
        // mapping back to it in glUniformMatrix4fv.
        uniformNames.add(name);
        return uniformNames.size() - 1;
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        float[] m = new float[16];
        // Copies 16 floats from offset, so later writes to the caller's array leave the stored
        // matrix unchanged; count and transpose are ignored.
        System.arraycopy(value, offset, m, 0, 16);
        matrices.put(uniformNames.get(location), m);
    }

    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        pointer = ptr;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Draw d = new Draw();
        d.mode = mode;
        d.count = count;
        d.program = program;
        d.texture = texture;
        d.mvp = matrices.get("mvpMatrix");
        // The cast assumes the last pointer was a FloatBuffer; duplicate gives an independent
        // position over the same contents.
        d.vertices = ((FloatBuffer) pointer).duplicate();
        draws.add(d);
    }

    /** GLUtils uploads the label bitmaps into the bound texture. */
    @Implements(GLUtils.class)
    public static class RecordingGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Only the texture bound at upload time is marked; zero-size bitmaps are not counted.
            if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) texturesWithImage.add(texture);
        }
    }
}
