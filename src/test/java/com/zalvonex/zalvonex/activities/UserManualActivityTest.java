/*
 * Opens UserManualActivity on an empty preference store and walks its five steps with the next and
 * back buttons. At each step it checks the text, which of the five dots is white, and the next
 * button's label. Leaving the manual either way clears SPUtil's first-login flag: next on step
 * five opens FloorPlanActivity, while back on step one finishes the activity. Dot colours are read
 * at pixel (10, 10), the only pixel ShadowDotCanvas paints, so each dot's circle is expected to be
 * centred there.
 */
package com.zalvonex.zalvonex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 11: the five-step user manual and the first-login flag it clears. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDotCanvas.class)
public class UserManualActivityTest {
    /**
     * Ids in step order: index i belongs to step i + 1.
     */
    private static final int[] DOTS = {R.id.img_dot1, R.id.img_dot2, R.id.img_dot3, R.id.img_dot4, R.id.img_dot5};

    private UserManualActivity activity;

    @Before
    public void setUp() {
        // The preference file is reached through the SDK's application context, so the SDK must be
        // started before it is cleared.
        TestSupport.startFacebookSdk();
        // a fresh install: nothing stored yet
        FacebookSdk.getApplicationContext().getSharedPreferences("usercontext.json", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    private void open() {
        activity = Robolectric.buildActivity(UserManualActivity.class).setup().get();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** The screen shows the given step: its text, its dot white and the other four gray. */
    private void assertStep(int step, int text) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.tutorial_txt)).getText().toString());
        for (int i = 0; i < DOTS.length; i++) {
            BitmapDrawable dot = (BitmapDrawable) ((ImageView) activity.findViewById(DOTS[i])).getDrawable();
            // On step 3, for example, only index 2 expects white and the other four expect gray.
            assertEquals("dot " + (i + 1), i + 1 == step ? Color.WHITE : Color.GRAY, dot.getBitmap().getPixel(10, 10));
        }
        String next = ((TextView) activity.findViewById(R.id.txt_next)).getText().toString();
        // Only step 5 shows get_started; steps 1 to 4 show next.
        assertEquals(activity.getString(step == 5 ? R.string.get_started : R.string.next), next);
    }

    @Test
    public void nextAndBackMoveOneStepAndGetStartedOpensTheDashboard() {
        // With nothing stored, SPUtil reports a first login.
        assertTrue("first login by default", SPUtil.isFirstLogin());
        open();
        assertStep(1, R.string.to_begin_ai);
        assertNotNull(((ImageView) activity.findViewById(R.id.tutorial_gif)).getDrawable());
        click(R.id.txt_next, 1);
        assertStep(2, R.string.once_the_fl);
        click(R.id.txt_back, 1);
        assertStep(1, R.string.to_begin_ai);
        click(R.id.txt_next, 2);
        assertStep(3, R.string.once_the_he);
        click(R.id.txt_next, 1);
        assertStep(4, R.string.after_the_e);
        click(R.id.txt_next, 1);
        assertStep(5, R.string.made_a_mist);
        click(R.id.txt_back, 1);
        assertStep(4, R.string.after_the_e);
        click(R.id.txt_next, 1);
        // Reaching step 5 alone leaves the flag set; only leaving the manual clears it.
        assertTrue(SPUtil.isFirstLogin());

        click(R.id.txt_next, 1);
        assertEquals(FloorPlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPUtil.isFirstLogin());
        // Opening the dashboard does not finish the manual.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheFirstStepClearsTheFirstLoginFlagAndCloses() {
        open();
        click(R.id.txt_back, 1);
        // Back on step 1 closes the screen instead of moving to a step 0.
        assertTrue(activity.isFinishing());
        assertFalse(SPUtil.isFirstLogin());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stepOutsideOneToFiveLeavesTheScreenUnchanged() {
        open();
        click(R.id.txt_next, 1);
        // Steps 0 and 6 lie outside 1 to 5 and must be ignored, so step 2 stays shown; the back
        // press that follows still moves to step 1, which shows the current step was not changed
        // either.
        activity.setFrameData(0);
        activity.setFrameData(6);
        assertStep(2, R.string.once_the_fl);
        click(R.id.txt_back, 1);
        assertStep(1, R.string.to_begin_ai);
    }
}
