/*
 * Checks the dashboard that lists plans saved under the app's external files folder. The first
 * list cell opens the project list, and each other cell shows one saved plan with its title, date
 * and thumbnail and opens it in the detail screen. Plans are written to disk before the activity
 * is built. setUp signs in with a fixed name and session in both UserUtil and SPUtil, which the
 * drawer header, the change-password intent and the log-out check read back.
 */
package com.zalvonex.zalvonex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.SPUtil;
import com.zalvonex.zalvonex.utils.UserUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** Job 12: the floor plan dashboard, its saved plans, tiles, drawer, log out and double back. */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanActivityTest {
    /**
     * The app's external files folder, where plans and their folders are written.
     */
    private File home;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // The name given to login is what the drawer header shows and what the change-password
        // intent carries.
        UserUtil.login("Alice", "session-alice", UserUtil.LogType.EMAIL);
        SPUtil.setSessionId("session-alice");
        home = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** A saved plan as FloorPlan.save writes it: projects/C<id>.json, its layout.png in the folder C<id>. */
    private File savePlan(int id, long measureTime, boolean withLayout) throws Exception {
        // TestSupport.savePlan writes the plan JSON; this helper only adds the optional layout
        // picture.
        File json = TestSupport.savePlan(id, measureTime, "", new JSONArray(), new JSONArray());
        if (withLayout) {
            // The id is padded to seven digits, so 101 gives the folder C0000101.
            File png = new File(home, String.format("C%07d/layout.png", id));
            png.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        }
        return json;
    }

    private static View cell(FloorPlanActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list_floor_plans);
        // Returns the item view at that adapter position; it needs the list to be laid out
        // already.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String started(FloorPlanActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when no screen was started, so a missing start fails as a wrong name rather
        // than with an exception.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void savedPlansAreListedAndTheirTilesOpen() throws Exception {
        // The date is parsed in the default time zone, so the dashboard shows it back as
        // 03/05/2024.
        long time = new SimpleDateFormat("MM/dd/yyyy").parse("03/05/2024").getTime();
        File kitchen = savePlan(101, time, true);
        savePlan(102, time, false);
        // A truncated JSON file is not listed: the count of 3 is the first cell plus the two valid
        // plans.
        try (Writer out = new FileWriter(new File(home, "projects/broken.json"))) {
            out.write("{\"measureTime\":");
        }

        FloorPlanActivity activity = Robolectric.buildActivity(FloorPlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_floor_plans);
        assertEquals(3, list.getAdapter().getItemCount());
        Map<String, View> cells = new HashMap<>();
        // Positions 1 and 2 hold the plans in no asserted order, so the cells are keyed by title.
        for (int position = 1; position <= 2; position++) {
            View cell = cell(activity, position);
            cells.put(((TextView) cell.findViewById(R.id.text_floor_plan_title)).getText().toString(), cell);
            assertEquals("03/05/2024", ((TextView) cell.findViewById(R.id.text_floor_plan_date)).getText().toString());
        }
        assertEquals(Set.of("C0000101", "C0000102"), cells.keySet());
        ImageView thumbnail = cells.get("C0000101").findViewById(R.id.image_floor_plan);
        // The thumbnail loads in the background; the exact class check excludes drawable
        // subclasses.
        TestSupport.idleUntil(() -> thumbnail.getDrawable().getClass() == BitmapDrawable.class, 10000);
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        ImageView placeholder = cells.get("C0000102").findViewById(R.id.image_floor_plan);
        // A plan without layout.png keeps a drawable that is not a BitmapDrawable.
        assertNotSame(BitmapDrawable.class, placeholder.getDrawable().getClass());

        thumbnail.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the path of the plan's JSON file.
        assertEquals(kitchen.getPath(), detail.getStringExtra("path"));
        // The first cell opens the project list.
        cell(activity, 0).performClick();
        assertEquals(ProjectActivity.class.getName(), started(activity));
    }

    @Test
    public void drawerOpensTheManualAndChangePasswordAndLogsOutAfterConfirming() {
        FloorPlanActivity activity = Robolectric.buildActivity(FloorPlanActivity.class).setup().get();
        TestSupport.clickNavigationButton(activity.findViewById(R.id.toolbar));
        // The drawer slides in as frames are drawn; Robolectric draws none, so one is run after the slide.
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The drawer header shows the name given at login.
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.txt_email)).getText().toString());
        activity.findViewById(R.id.txt_user_manual).performClick();
        assertEquals(UserManualActivity.class.getName(), started(activity));
        activity.findViewById(R.id.txt_change_psw).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePswActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("Alice", change.getStringExtra("UserEMail"));

        activity.findViewById(R.id.txt_logout).performClick();
        // Log out first asks for confirmation; the user stays signed in until OK.
        assertFalse(activity.isFinishing());
        assertTrue(UserUtil.isLogged());
        assertEquals("Log out of Alice?", ((TextView) activity.findViewById(R.id.two_button_dialog_content)).getText().toString());
        // OK closes the screen, signs out and clears the session saved in SPUtil.
        activity.findViewById(R.id.two_button_dialog_btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(UserUtil.isLogged());
        assertNull(SPUtil.getSessionId());
    }

    @Test
    public void firstBackOnlyHintsAndSecondWithinTwoSecondsExits() {
        FloorPlanActivity activity = Robolectric.buildActivity(FloorPlanActivity.class).setup().get();
        // The first back press only shows a hint; the second comes at once, well within the two
        // seconds, and finishes the screen.
        activity.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
