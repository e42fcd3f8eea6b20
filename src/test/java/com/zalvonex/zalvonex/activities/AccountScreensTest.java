/*
 * Drives the register, reset-password and change-password screens through Robolectric against the
 * test back end. Each test fills fields by id, presses buttons or the OK button of the latest
 * dialog, and then waits with TestSupport.idleUntil for replies that arrive off the main thread.
 * setUp calls TestSupport.freshStart, so static state such as LoginActivity.sessionId and the
 * UserUtil fields is set inside the test that needs it. A shadow of Activity makes navigateUpTo
 * finish the screen, so the up paths can be checked with isFinishing.
 */
package com.zalvonex.zalvonex.activities;

import static com.zalvonex.zalvonex.TestSupport.latestDialogMessage;
import static com.zalvonex.zalvonex.TestSupport.signedInSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.netutils.NetManager;
import com.zalvonex.zalvonex.utils.UserUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Jobs 8, 9 and 10: register, reset password and change password, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountScreensTest.ShadowNavigateUp.class)
public class AccountScreensTest {

    /** Host step Robolectric does not take: going up to a parent in the task finishes the screen. */
    @Implements(Activity.class)
    public static class ShadowNavigateUp extends ShadowActivity {
        /**
         * Robolectric injects the real Activity behind this shadow, so finish acts on the screen
         * under test.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.finish();
            return true;
        }
    }

    @Before
    public void setUp() {
        // Each test starts from cleared shared state, which the no-toast check in the register
        // test depends on.
        TestSupport.freshStart();
    }

    /**
     * setText runs the field's text watchers, which is how the screens below change the button
     * colour and clickability as fields fill.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses the positive button and then runs the queued main-looper work, so the dialog's
     * effect, such as finishing the screen, is visible to the next assertion. It assumes the
     * latest dialog is an androidx AlertDialog.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        // setup drives the screen through create, start and resume.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button create = activity.findViewById(R.id.btn_create_account);
        // Uses a random address, so every run registers a new account.
        String email = "reg-" + UUID.randomUUID() + "@example.com";
        type(activity, R.id.txt_first_name, "Carol");
        type(activity, R.id.txt_last_name, "Reed");
        type(activity, R.id.txt_email, email);
        type(activity, R.id.txt_password, "pw-1");
        // The confirm field is still empty, so the button does not have its white, active text.
        assertNotEquals(Color.WHITE, create.getCurrentTextColor());
        // A tap on the grey button does nothing: the unmatched passwords would show a toast.
        TestSupport.tap(create, 1, 1);
        assertNull(ShadowToast.getLatestToast());
        type(activity, R.id.txt_confirm_password, "pw-2");
        // The button turns white once all five fields are filled, even though the two passwords
        // still differ.
        assertEquals(Color.WHITE, create.getCurrentTextColor());

        // Now the tap reaches the match check, which answers with a toast and sends nothing.
        create.performClick();
        assertEquals("Two passwords are not same", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.txt_confirm_password, "pw-1");
        create.performClick();
        // Registration goes to the back end; the success dialog can take up to 10000 ms to appear.
        TestSupport.idleUntil(() -> "Register Successfully".equals(latestDialogMessage()), 10000);
        clickOk();
        // OK on the success dialog closes the screen.
        assertTrue(activity.isFinishing());
        // Signing in with the new address and password is the check that the account now exists.
        signedInSession(email, "pw-1");
    }

    @Test
    public void resetPasswordAnswersByReply() {
        ResetPswActivity activity = Robolectric.buildActivity(ResetPswActivity.class).setup().get();
        type(activity, R.id.txt_email, "nobody-" + UUID.randomUUID() + "@example.com");
        activity.findViewById(R.id.btn_reset_psw).performClick();
        // The first tap only asks for confirmation; the request is sent after OK.
        assertEquals("An email will be sent to you to reset your password", latestDialogMessage());
        clickOk();
        // An address the back end does not know comes back as a server-side error toast, and the
        // screen stays open.
        TestSupport.idleUntil(() -> "Unable to send the password reset email: Server side error."
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(activity.isFinishing());

        type(activity, R.id.txt_email, "alice@example.com");
        activity.findViewById(R.id.btn_reset_psw).performClick();
        clickOk();
        // A seeded address gets a dialog, and OK on it closes the screen.
        TestSupport.idleUntil(() -> latestDialogMessage().startsWith("Password reset email has been sent."), 10000);
        clickOk();
        assertTrue(activity.isFinishing());

        // A fresh screen is built because the first one is finishing.
        ResetPswActivity again = Robolectric.buildActivity(ResetPswActivity.class).setup().get();
        again.findViewById(R.id.txt_back_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void changePasswordChecksBothPasswords() throws Exception {
        String email = "chg-" + UUID.randomUUID() + "@example.com";
        // The session reply is JSON whose data field holds the id that register needs.
        String id = new JSONObject(NetManager.getSessionId()).getString("data");
        // The account is created through NetManager directly, not through the register screen.
        assertTrue(new JSONObject(NetManager.register("Dan", "Lee", email, "old-pw", id)).getBoolean("success"));
        // The screen reads the signed-in session and email from these statics; the email is
        // checked on the screen just below.
        LoginActivity.sessionId = signedInSession(email, "old-pw");
        UserUtil.userEmail = email;
        File avatar = File.createTempFile("avatar", ".png");
        // A 4 by 4 pixel PNG becomes the profile picture through a file URI, so a width of 4 on
        // the image view proves it was loaded.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", avatar);
        UserUtil.userProfileUrl = avatar.toURI().toString();

        ChangePswActivity activity = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
        assertEquals(email, ((TextView) activity.findViewById(R.id.txt_email)).getText().toString());
        Button done = activity.findViewById(R.id.btn_done);
        assertFalse(done.isClickable());
        type(activity, R.id.txt_origin_psw, "wrong");
        type(activity, R.id.txt_new_psw, "new-pw");
        // Two of the three fields filled still leaves Done unclickable.
        assertFalse(done.isClickable());
        type(activity, R.id.txt_confirm_psw, "other");
        // All three filled makes Done clickable, even though the new and confirm passwords differ.
        assertTrue(done.isClickable());

        done.performClick();
        // The mismatch is reported in a dialog before any request is sent.
        assertEquals("Two passwords are not same", latestDialogMessage());
        clickOk();

        type(activity, R.id.txt_confirm_psw, "new-pw");
        done.performClick();
        // The back end rejects the wrong original password, and the screen stays open after OK.
        TestSupport.idleUntil(() -> "The original password is incorrect.".equals(latestDialogMessage()), 10000);
        clickOk();
        assertFalse(activity.isFinishing());

        type(activity, R.id.txt_origin_psw, "old-pw");
        done.performClick();
        TestSupport.idleUntil(() -> "Change Password Successfully".equals(latestDialogMessage()), 10000);
        clickOk();
        assertTrue(activity.isFinishing());
        // The new password now signs in.
        signedInSession(email, "new-pw");

        ImageView profile = activity.findViewById(R.id.img_profile);
        // The profile picture loads in the background, so the test waits for a bitmap.
        TestSupport.idleUntil(() -> profile.getDrawable() instanceof BitmapDrawable, 10000);
        assertEquals(4, ((BitmapDrawable) profile.getDrawable()).getBitmap().getWidth());

        ChangePswActivity again = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
        // The toolbar's navigation button closes the screen.
        TestSupport.clickNavigationButton(again.findViewById(R.id.my_toolbar));
        assertTrue(again.isFinishing());
    }
}
