/*
 * Checks View3DRenderer and the view3d objects through the draws that RecordingGLES20 records. The
 * first test drives the renderer as a surface would: created, sized to 1080 x 1920, one frame,
 * then another frame after setAngleY. It finds the box as the single 48-vertex GL_LINES draw and
 * checks that its vertices fall in the clip volume. It also counts the door and label draws and
 * compares the box's matrix before and after the turn. The second test renders a View3DObject and
 * a Door with a camera set up by hand.
 */
package com.zalvonex.zalvonex.view3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.zalvonex.zalvonex.view3d.RecordingGLES20.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Config routes GLES20 and GLUtils calls made by the code under test into the recording
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGLES20.class, RecordingGLES20.RecordingGLUtils.class})
public class View3DRendererTest {

    // Job 18: the renderer as a GLSurfaceView drives it: created, sized, a frame, then turned.
    @Test
    public void drawsBoxDoorsAndLabelsAndTurnsWithAngleY() {
        // The recordings are static and outlive each test, so they are cleared before drawing.
        RecordingGLES20.reset();
        View3DRenderer renderer = new View3DRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        assertArrayEquals(new int[]{0, 0, 1080, 1920}, RecordingGLES20.viewport);
        assertNotEquals(ShaderLib.colorProgram, ShaderLib.spriteProgram);
        assertTrue(RecordingGLES20.linked.contains(ShaderLib.colorProgram));
        assertTrue(RecordingGLES20.linked.contains(ShaderLib.spriteProgram));

        Draw box = boxDraw();
        assertEquals(ShaderLib.colorProgram, box.program);
        assertInView(box);
        // drawn with the surface's aspect: x is scaled by height / width against y
        assertEquals(1920f / 1080f, Math.abs(box.mvp[0] / box.mvp[5]), 1e-3f);
        // two door fills and two door borders of four corners each
        assertEquals(2, count(GLES20.GL_TRIANGLE_FAN, 4, ShaderLib.colorProgram));
        assertEquals(2, count(GLES20.GL_LINE_LOOP, 4, ShaderLib.colorProgram));

        // seven labels, each with its own texture holding its text
        Set<Integer> labelTextures = new HashSet<>();
        // Every sprite-program draw must use a texture that received a non-empty bitmap; counting
        // distinct textures shows the seven labels do not share one.
        for (Draw d : RecordingGLES20.draws) {
            if (d.program == ShaderLib.spriteProgram) {
                assertTrue(RecordingGLES20.texturesWithImage.contains(d.texture));
                labelTextures.add(d.texture);
            }
        }
        assertEquals(7, count(GLES20.GL_TRIANGLE_FAN, 4, ShaderLib.spriteProgram));
        assertEquals(7, labelTextures.size());

        // Each matrix upload is stored as a fresh copy, so mvp0 is not altered by the next frame.
        float[] mvp0 = box.mvp;
        RecordingGLES20.draws.clear();
        renderer.setAngleY(90.0f);
        renderer.onDrawFrame(null);
        Draw turned = boxDraw();
        assertFalse(java.util.Arrays.equals(mvp0, turned.mvp));
        assertInView(turned);
        // turned a quarter about the vertical axis: corner (5, 8, 6) lands where (6, 8, -5) was
        assertArrayEquals(clip(mvp0, 6, 8, -5), clip(turned.mvp, 5, 8, 6), 1e-4f);
    }

    @Test
    public void objectsDrawWithTheCameraAndCornersTheyAreGiven() {
        RecordingGLES20.reset();
        View3DObject scene = new View3DObject();
        View3DCamera camera = new View3DCamera();
        // With aspect 2.0, the expected |m[0] / m[5]| below is 1 / 2 = 0.5, just as a 1080-wide,
        // 1920-high surface gave 1920 / 1080 ≈ 1.778.
        camera.setProjMat(45.0f, 2.0f, 0.1f, 100.0f);
        camera.setViewMat(new Vector(0, 0, 0), new Vector(0, 0, 50), new Vector(0, 1, 0));
        scene.setCamera(camera);
        scene.render();
        assertEquals(0.5f, Math.abs(boxDraw().mvp[0] / boxDraw().mvp[5]), 1e-3f);

        RecordingGLES20.draws.clear();
        Door door = new Door();
        door.setProgram(ShaderLib.colorProgram);
        door.setCamera(camera);
        door.setVertexData(new Vector(0, 1, 0), new Vector(0, 0, 0), new Vector(1, 0, 0), new Vector(1, 1, 0));
        door.render();
        assertEquals(GLES20.GL_TRIANGLE_FAN, RecordingGLES20.draws.get(0).mode);
        assertEquals(4, RecordingGLES20.draws.get(0).count);
    }

    // The box is recognised as the one GL_LINES draw of 48 vertices (24 segments); none or several
    // matches fail the test.
    private static Draw boxDraw() {
        List<Draw> found = new ArrayList<>();
        for (Draw d : RecordingGLES20.draws) {
            if (d.mode == GLES20.GL_LINES && d.count == 48) found.add(d);
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    // A draw is counted only when mode, vertex count and program all match.
    private static int count(int mode, int vertices, int program) {
        int n = 0;
        for (Draw d : RecordingGLES20.draws) {
            if (d.mode == mode && d.count == vertices && d.program == program) n++;
        }
        return n;
    }

    // A vertex is inside the view when its clip x, y and z each lie within ±w. Vertices are read
    // by absolute index from the recorded buffer, so its position does not matter.
    private static void assertInView(Draw d) {
        for (int i = 0; i < d.count; i++) {
            float[] c = clip(d.mvp, d.vertices.get(i * 3), d.vertices.get(i * 3 + 1), d.vertices.get(i * 3 + 2));
            for (int k = 0; k < 3; k++) {
                assertTrue("vertex " + i + " outside the view", Math.abs(c[k]) <= c[3]);
            }
        }
    }

    // column-major m * (x, y, z, 1)
    private static float[] clip(float[] m, float x, float y, float z) {
        float[] c = new float[4];
        for (int r = 0; r < 4; r++) {
            // m[12 + r] is the fourth column, so the translation is added with weight 1 for every
            // point.
            c[r] = m[r] * x + m[4 + r] * y + m[8 + r] * z + m[12 + r];
        }
        return c;
    }
}
