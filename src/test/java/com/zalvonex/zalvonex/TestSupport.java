package com.zalvonex.zalvonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.zalvonex.zalvonex.activities.FloorPlanDetailActivity;
import com.zalvonex.zalvonex.activities.LoginActivity;
import com.zalvonex.zalvonex.netutils.NetManager;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared test steps: the back-end stand-in's address, the app's start state and waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Base URL of the running back-end stand-in (system property backend.url). */
    public static String backendUrl() {
        return System.getProperty("backend.url", "http://127.0.0.1:18080");
    }

    /**
     * Host step Android does and Robolectric does not: starts the Facebook SDK's init provider. The SDK
     * keeps its context in static state, so the previous test's start is forgotten first and SPUtil
     * reads this test's preferences.
     */
    public static void startFacebookSdk() {
        try {
            Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalvonex.zalvonex.FacebookInitProvider");
    }

    /**
     * The app as a fresh start leaves it, pointed at the back-end stand-in: Facebook SDK started, nobody
     * signed in. The app keeps these in statics that outlive a test, so each test that uses them calls this.
     */
    public static void freshStart() {
        startFacebookSdk();
        WebAPI.BASE_URL = backendUrl();
        UserUtil.logout();
        UserUtil.userEmail = null;
        UserUtil.userProfileUrl = null;
        LoginActivity.sessionId = null;
    }

    /** A session id signed in on the stand-in with the given account, by the blocking NetManager calls. */
    public static String signedInSession(String email, String password) throws Exception {
        String id = new JSONObject(NetManager.getSessionId()).getString("data");
        assertTrue(new JSONObject(NetManager.login(email, password, id)).getBoolean("success"));
        return id;
    }

    /** A base URL on this machine where nothing listens. */
    public static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The message of the latest dialog, or null when none was shown. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Writes a plan as FloorPlan saves it, projects/C<id>.json in the app's files, and returns the file. */
    public static File savePlan(int id, long measureTime, String room, JSONArray roomPictures,
                                JSONArray furniturePictures) throws Exception {
        JSONObject project = new JSONObject().put("id", id).put("needCode", "N" + id)
                .put("needName", "Living Room").put("createTime", "2024-03-01 10:00:00");
        JSONObject plan = new JSONObject().put("measureTime", measureTime).put("room", room).put("project", project)
                .put("room_pictures", roomPictures).put("furniture_pictures", furniturePictures);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                String.format("projects/C%07d.json", id));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), plan.toString().getBytes());
        return file;
    }

    /** Opens a saved plan on the detail screen, as a dashboard tile does, and waits until its room is built. */
    public static FloorPlanDetailActivity openPlan(File plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloorPlanDetailActivity.class)
                .putExtra("path", plan.getPath());
        FloorPlanDetailActivity activity = Robolectric.buildActivity(FloorPlanDetailActivity.class, intent).setup().get();
        // The room is built once the correction request answers or fails.
        idleUntil(() -> activity.findViewById(R.id.btn_floor_plan_upload).isEnabled(), 10000);
        return activity;
    }

    /** Touches the view at (x, y) and lifts the finger, as a user's tap does, and runs what it posts. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the toolbar's navigation button (the Up arrow or the drawer button), first running the
     * frame that prepares the toolbar's menu: the button does nothing before it.
     */
    public static void clickNavigationButton(Toolbar toolbar) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("The toolbar has no navigation button.");
    }

    /** Runs the main looper until the condition holds, or fails after timeoutMs of real time. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
