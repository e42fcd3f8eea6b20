package com.zalvonex.zalvonex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Vector3;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.activities.ARActivity;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 14: measuring a room in ARActivity on the Sceneform/ARCore stand-ins. The test moves the
 * scene camera (the device's pose) and presses the screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ARMeasureTest {
    private static final float EYE = 1.5f;
    // Corners in the order they are marked; the loop closes on the first.
    private static final Vector3[] CORNERS = {
            new Vector3(-2f, 0f, -1f), new Vector3(-2f, 0f, -4f), new Vector3(2f, 0f, -4f), new Vector3(2f, 0f, -1f)};
    private static final Vector3 ROOM_CENTRE = new Vector3(0f, EYE, -2.5f);

    private ARActivity activity;

    @Before
    public void startActivity() {
        // A phone with GL ES 3.0 and a back camera with a 480p camcorder profile.
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                10, 2, 30, 2, 2000000, 30, 640, 480, 3, 96000, 2, 44100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class)
                .putExtra("project", "Draft 7");
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class, intent);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        for (Context c : new Context[]{controller.get(), RuntimeEnvironment.getApplication()}) {
            shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        }
        activity = controller.setup().get();
        frames(50);
    }

    @Test
    public void measuresRoomAndOpensDetail() {
        assertEquals("floor found", 100, activity.step);
        markHeight(2.4f);

        for (Vector3 corner : CORNERS) {
            aimAndMark(ROOM_CENTRE, corner);
        }
        assertEquals(202, activity.step);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_preview).getVisibility());
        aimAndMark(ROOM_CENTRE, CORNERS[0]); // closes the loop
        assertEquals(300, activity.step);
        gotIt();
        // Undo with no openings yet goes back to the closing corner, which is marked again.
        click(R.id.btn_measure_undo);
        assertEquals(202, activity.step);
        aimAndMark(ROOM_CENTRE, CORNERS[0]);
        assertEquals(300, activity.step);
        gotIt();

        // A door on the far wall (z = -4), from the floor at x = -0.5 to 2 m high at x = 0.4.
        Vector3 eye = new Vector3(0f, EYE, -1.5f);
        aimAndMark(eye, new Vector3(-0.5f, 0f, -4f));
        assertEquals(302, activity.step);
        aimAndMark(eye, new Vector3(0.4f, 2f, -4f));
        assertEquals(303, activity.step);
        click(R.id.btn_measure_add_door);
        click(R.id.btn_measure_done);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlanDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ARActivity", started.getStringExtra("from"));
        assertEquals("Draft 7", started.getStringExtra("project"));
        assertTrue(started.getStringExtra("videoPath").endsWith(".mp4"));
        assertTrue(activity.isFinishing());

        String[] lines = started.getStringExtra("room").split("\n");
        String[] room = lines[0].split(" ");
        assertEquals("Room 17 MyRoom", room[0] + " " + room[1] + " " + room[2]);
        assertEquals(2.4f, Float.parseFloat(room[3]), 0.01f);
        // Wall k runs from corner k-1 (far end a) to corner k (b), each point written z then x;
        // a wall's holes follow it.
        assertEquals(6, lines.length);
        int[] wallLines = {1, 2, 4, 5};
        for (int k = 1; k <= 4; k++) {
            Vector3 a = CORNERS[k - 1], b = CORNERS[k % 4];
            assertNumbers(lines[wallLines[k - 1]], "Wall", a.z, a.x, b.z, b.x);
        }
        // The door sits on wall 2 (x from -2 to 2): offsets from its far end 1.5 and 2.4, 2 m
        // high, bottom at the floor, type door.
        assertNumbers(lines[3], "Hole", 1.5f, 2.4f, Float.NaN, 2f, 0f, 1f);
        assertTrue(lines[3].contains(" true "));

        // The debug copy of the same data lands in the app's Downloads folder.
        File downloads = activity.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0];
        TestSupport.idleUntil(() -> downloads.list((d, n) -> n.startsWith("data_") && n.endsWith(".json")).length == 1, 10000);
    }

    @Test
    public void refusesBadMarksUndoesAndQuits() {
        gotIt();
        // Floor marker: too close, too far, not on the floor.
        aimAndMark(new Vector3(0f, 0.5f, 0f), new Vector3(0f, 0f, -0.5f));
        assertAlarm("Too close to the target, stay away.");
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, 0f, -6f));
        assertAlarm("Too far from the target, move closer.");
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, 3f, -2f));
        assertAlarm("Make sure your camera is pointing to the ground.");
        // Height: a ceiling below the device is refused.
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, 0f, -2f));
        assertEquals(102, activity.step);
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, 1f, -2f));
        assertAlarm("The ceiling must be higher than the device");
        markHeightFrom102(2.5f);

        // Undo of a corner: the second corner follows the camera again and is marked elsewhere.
        aimAndMark(ROOM_CENTRE, CORNERS[0]);
        aimAndMark(ROOM_CENTRE, new Vector3(-1f, 0f, -3f));
        click(R.id.btn_measure_undo);
        assertEquals(1, countWalls());
        aimAndMark(ROOM_CENTRE, CORNERS[1]);
        assertNumbers(activity.arFragment.exportAsString().split("\n")[1], "Wall",
                CORNERS[0].z, CORNERS[0].x, CORNERS[1].z, CORNERS[1].x);
        // Undo back to no corner at all: placement starts over.
        click(R.id.btn_measure_undo);
        click(R.id.btn_measure_undo);
        assertEquals(201, activity.step);
        assertEquals(1, cornerNodes().size());
        assertEquals(1, activity.arFragment.exportAsString().split("\n").length);

        // Quit dialog: back opens it, back again closes it, Quit finishes the screen.
        activity.onBackPressed();
        idle();
        assertNotNull(activity.findViewById(R.id.two_button_dialog_btn_ok));
        activity.onBackPressed();
        idle();
        assertNull(activity.findViewById(R.id.two_button_dialog_btn_ok));
        activity.onBackPressed();
        idle();
        click(R.id.two_button_dialog_btn_ok);
        assertTrue(activity.isFinishing());
    }

    /** A recorder whose start fails, as when the device's encoder is taken. */
    @Implements(MediaRecorder.class)
    public static class RecorderThatCannotStart extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("encoder busy");
        }
    }

    @Test
    @Config(shadows = RecorderThatCannotStart.class)
    public void aVideoThatDidNotStartIsNotHandedOn() {
        click(R.id.btn_measure_done);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlanDetailActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("videoPath"));
    }

    private void markHeight(float height) {
        gotIt();
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, 0f, -2f));
        markHeightFrom102(height);
    }

    /** Aims up the column at the given height, marks, and waits for the 1.5 s commit. */
    private void markHeightFrom102(float height) {
        aimAndMark(new Vector3(0f, EYE, 0f), new Vector3(0f, height, -2f));
        frames(1600);
        assertEquals(200, activity.step);
        gotIt();
        assertEquals(201, activity.step);
    }

    /** Moves the device to from, looking at at, lets frames run, then presses Mark. */
    private void aimAndMark(Vector3 from, Vector3 at) {
        Camera camera = scene().getCamera();
        camera.setWorldPosition(from);
        camera.setWorldRotation(MathUtils.lookRotation(Vector3.subtract(at, from), Vector3.up()));
        frames(100);
        click(R.id.btn_measure_mark);
    }

    private void assertAlarm(String text) {
        assertEquals(text, ((TextView) activity.findViewById(R.id.text_measure_alarm)).getText().toString());
    }

    private int countWalls() {
        int n = 0;
        for (CornerNode c : cornerNodes()) if (c.getWall() != null) n++;
        return n;
    }

    private List<CornerNode> cornerNodes() {
        List<CornerNode> corners = new ArrayList<>();
        for (Node n : scene().getChildren()) if (n instanceof CornerNode) corners.add((CornerNode) n);
        return corners;
    }

    /** Checks a "Kind n n ..." line; NaN skips a field. */
    private static void assertNumbers(String line, String kind, float... expected) {
        String[] parts = line.split(" ");
        assertEquals(line, kind, parts[0]);
        assertEquals(line, expected.length + 1, parts.length);
        for (int i = 0; i < expected.length; i++) {
            if (!Float.isNaN(expected[i])) assertEquals(line, expected[i], Float.parseFloat(parts[i + 1]), 0.02f);
        }
    }

    private Scene scene() {
        return activity.arFragment.getArSceneView().getScene();
    }

    private void gotIt() {
        click(R.id.btn_step_got);
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
