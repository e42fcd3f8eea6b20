/*
 * Opens the project list screen for a signed-in account and checks the list, the path from a
 * picked project into the measuring screen, the empty view, and how the screen ends when the
 * session is unknown or nothing answers at the base URL. Each case signs in through UserUtil.login
 * before building ProjectActivity, whose list arrives in the background, so the tests poll with
 * TestSupport.idleUntil.
 */
package com.zalvonex.zalvonex.activities;

import static com.zalvonex.zalvonex.TestSupport.signedInSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the draft projects of the signed-in account, and the screen's error paths. */
@RunWith(RobolectricTestRunner.class)
public class DraftProjectsTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void pickedProjectOpensTheMeasurement() throws Exception {
        // The session comes from a real sign-in, so the back end accepts it when the list is
        // requested.
        UserUtil.login("alice@example.com", signedInSession("alice@example.com", "secret1"), UserUtil.LogType.EMAIL);
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_projects);
        // The seeded account has two drafts.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        // The rows arrived after the first layout, so a manual measure and layout pass binds them
        // as child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Kitchen", ((TextView) list.getChildAt(1).findViewById(R.id.list_item_project_type)).getText());

        // Selecting the second row and pressing continue passes that project, with id 102, as JSON
        // in the intent.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_project_continue).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject project = new JSONObject(intent.getStringExtra("project"));
        assertEquals(102, project.getInt("id"));
        assertEquals("N20240305", project.getString("needCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListUnknownSessionAndServerDown() throws Exception {
        // The second seeded account has no drafts, so the empty view replaces the list.
        UserUtil.login("bob@example.com", signedInSession("bob@example.com", "secret2"), UserUtil.LogType.EMAIL);
        ProjectActivity empty = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        TestSupport.idleUntil(() -> empty.findViewById(R.id.btn_project_empty_new) != null, 10000);
        // The back link on the empty view restores the list view.
        empty.findViewById(R.id.text_project_empty_back).performClick();
        assertNotNull(empty.findViewById(R.id.list_projects));
        TestSupport.clickNavigationButton(empty.findViewById(R.id.toolbar));
        assertTrue(empty.isFinishing());

        // The back end rejects an unknown session: the screen closes with an authentication toast
        // and signs the user out.
        UserUtil.login("alice@example.com", "no-such-session", UserUtil.LogType.EMAIL);
        ProjectActivity unknown = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        TestSupport.idleUntil(unknown::isFinishing, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failure"));
        assertFalse(UserUtil.isLogged());

        // The session value does not matter here, because nothing answers at the dead URL.
        UserUtil.login("alice@example.com", "any", UserUtil.LogType.EMAIL);
        WebAPI.BASE_URL = TestSupport.deadUrl();
        ProjectActivity down = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        TestSupport.idleUntil(down::isFinishing, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Please check internet connection."));
    }
}
