package com.zalvonex.zalvonex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.fragments.ResultFragment;
import com.zalvonex.zalvonex.layout.LayoutView;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Jobs 15 and 17: a saved plan opened in the detail screen, its wall resized, and its upload. */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanDetailTest {
    /** Alice's draft project 101 (backend seed): a 4 m x 3 m room with a door, as ARMeasureFragment writes it. */
    private static final int PROJECT = 101;
    private static final String ROOM = "Room 17 MyRoom 2.5\nWall 0 0 4 0\nHole 1 2 true 2 0 1\n"
            + "Wall 4 0 4 3\nWall 4 3 0 3\nWall 0 3 0 0\n";

    private final File planFolder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
            String.format("C%07d", PROJECT));
    private final List<File> pictures = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** Saves the plan as the dashboard finds it, with roomPictures JPEG files and one furniture picture, and opens it. */
    private FloorPlanDetailActivity open(int roomPictures) throws Exception {
        planFolder.mkdirs();
        JSONArray room = new JSONArray();
        Random random = new Random();
        for (int i = 0; i < roomPictures + 1; i++) {
            File picture = new File(planFolder, (i < roomPictures ? "room_" : "furniture_") + UUID.randomUUID() + ".jpg");
            byte[] bytes = new byte[2000];
            random.nextBytes(bytes);
            Files.write(picture.toPath(), bytes);
            pictures.add(picture);
            if (i < roomPictures) {
                room.put(picture.getPath());
            }
        }
        File plan = TestSupport.savePlan(PROJECT, System.currentTimeMillis(), ROOM, room,
                new JSONArray().put(pictures.get(roomPictures).getPath()));
        FloorPlanDetailActivity activity = TestSupport.openPlan(plan);
        assertTrue(new File(planFolder, "layout.png").length() > 0);
        return activity;
    }

    private static float[] wall(LayoutView view, int index) throws Exception {
        JSONObject wall = view.toJSONObject().getJSONArray("walls").getJSONObject(index);
        JSONObject start = wall.getJSONObject("start"), end = wall.getJSONObject("end");
        return new float[]{(float) start.getDouble("x"), (float) start.getDouble("y"),
                (float) end.getDouble("x"), (float) end.getDouble("y")};
    }

    /** The walls' bound: min x, min y, max x, max y. */
    private static float[] bound(LayoutView view) throws Exception {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < 4; i++) {
            float[] w = wall(view, i);
            b[0] = Math.min(b[0], Math.min(w[0], w[2]));
            b[1] = Math.min(b[1], Math.min(w[1], w[3]));
            b[2] = Math.max(b[2], Math.max(w[0], w[2]));
            b[3] = Math.max(b[3], Math.max(w[1], w[3]));
        }
        return b;
    }

    /** Taps the middle of a wall where the view draws the room: fitted with one unit of margin, centred. */
    private static void tapMiddle(LayoutView view, float[] wall) throws Exception {
        float[] b = bound(view);
        float scale = Math.min(view.getWidth() / (b[2] - b[0] + 2), view.getHeight() / (b[3] - b[1] + 2));
        TestSupport.tap(view, view.getWidth() / 2f + (wall[0] + wall[2]) / 2 * scale,
                view.getHeight() / 2f + (wall[1] + wall[3]) / 2 * scale);
    }

    /** The length the pickers show, in feet, inches and 32nds, as meters. */
    private static float shownMeters(FloorPlanDetailActivity activity) {
        return ((NumberPicker) activity.findViewById(R.id.feetpicker)).getValue() * 0.3048f
                + ((NumberPicker) activity.findViewById(R.id.inchpicker)).getValue() * 0.0254f
                + ((NumberPicker) activity.findViewById(R.id.fractionpicker)).getValue() * 0.0254f / 32;
    }

    @Test
    public void savedPlanIsDrawnAndPickerResizesTappedWall() throws Exception {
        FloorPlanDetailActivity activity = open(0);
        assertEquals("C0000101", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        LayoutView view = activity.findViewById(R.id.view_floor_plan);
        shadowOf(Looper.getMainLooper()).idle();

        // The room is fitted into the view centred with one unit of margin: tap the middle of wall 1.
        float[] before = wall(view, 1);
        float length = (float) Math.hypot(before[2] - before[0], before[3] - before[1]);
        tapMiddle(view, before);
        // The pickers slide in over 500 ms and show the tapped wall's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float shown = shownMeters(activity);
        assertEquals(length, shown, 0.001f);

        // Five feet more on the picker make the wall five feet longer.
        NumberPicker feet = activity.findViewById(R.id.feetpicker);
        feet.setValue(feet.getValue() + 5);
        shadowOf(feet).getOnValueChangeListener().onValueChange(feet, feet.getValue() - 5, feet.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        float[] after = wall(view, 1);
        assertEquals(shown + 5 * 0.3048f, Math.hypot(after[2] - after[0], after[3] - after[1]), 0.001f);

        // The longer room is fitted again: wall 0 is where the new fit draws it.
        float[] wall0 = wall(view, 0);
        tapMiddle(view, wall0);
        assertEquals(Math.hypot(wall0[2] - wall0[0], wall0[3] - wall0[1]), shownMeters(activity), 0.001f);

        // The toolbar's back button leaves the screen.
        TestSupport.clickNavigationButton(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletedPlanAndItsPicturesAreGoneAndStayGone() throws Exception {
        FloorPlanDetailActivity activity = open(1);
        File plan = new File(planFolder.getParentFile(), "projects/C0000101.json");
        activity.findViewById(R.id.btn_floor_plan_detail_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.two_button_dialog_btn_ok).performClick();
        assertTrue(activity.isFinishing());
        Thread.sleep(300); // the save that every finish starts
        assertFalse(plan.exists());
        assertFalse(planFolder.exists());
    }

    private static void startUpload(FloorPlanDetailActivity activity) {
        activity.findViewById(R.id.btn_floor_plan_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.two_button_dialog_btn_ok).performClick();
    }

    @Test
    public void uploadStoresEveryFileAndShowsResult() throws Exception {
        UserUtil.login("alice@example.com", TestSupport.signedInSession("alice@example.com", "secret1"),
                UserUtil.LogType.EMAIL);
        FloorPlanDetailActivity activity = open(8);
        File store = new File(System.getProperty("s3.dir"), "zalvonex-uploads/android/" + PROJECT);
        new File(store, "layout.png").delete();
        startUpload(activity);
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ResultFragment), 60000);
        assertEquals("One More Step to Go!", ((TextView) activity.findViewById(R.id.step_title)).getText().toString());

        // Layout, room and furniture pictures all reached the S3 stand-in under android/<project>/.
        pictures.add(new File(planFolder, "layout.png"));
        for (File picture : pictures) {
            assertArrayEquals(picture.getName(), Files.readAllBytes(picture.toPath()),
                    Files.readAllBytes(new File(store, picture.getName()).toPath()));
        }
    }

    @Test
    public void uploadRefusesFewerThanEightRoomPictures() throws Exception {
        FloorPlanDetailActivity activity = open(7);
        activity.findViewById(R.id.btn_floor_plan_upload).performClick();
        assertEquals("Take at least 8 room pictures.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void backEndDownStillDrawsRoomAndUploadFails() throws Exception {
        WebAPI.BASE_URL = TestSupport.deadUrl();
        UserUtil.login("alice@example.com", "no-server", UserUtil.LogType.EMAIL);
        // open() also checks that the room is built and drawn without the correction.
        FloorPlanDetailActivity activity = open(8);
        startUpload(activity);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Upload Failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
        assertEquals("Can't get upload session.", ShadowToast.getTextOfLatestToast());
    }
}
