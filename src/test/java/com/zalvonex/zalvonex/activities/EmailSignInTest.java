/*
 * Exercises the sign-in screen. A Sign In tap sends the credentials to the back end and, on
 * success, stores the session in UserUtil and SPUtil and starts either the manual or the
 * dashboard; each failure shows a dialog. The tests also cover sign-in from a session saved in
 * SPUtil, the server-address dialog that rewrites WebAPI.BASE_URL, the password eye toggle and the
 * remember-me checkbox. Replies arrive off the main thread, so the tests wait for the next started
 * activity or dialog with TestSupport.idleUntil, after TestSupport.freshStart has reset state.
 */
package com.zalvonex.zalvonex.activities;

import static com.zalvonex.zalvonex.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.SPUtil;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Jobs 2, 3, 6 and 7 on the sign-in screen: email sign-in, auto sign-in, the server dialog (against the
 * back-end stand-in), the password eye button and "remember me".
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /**
     * Fills both fields and taps Sign In without waiting; callers wait for whatever result they
     * expect.
     */
    private static void signIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.txt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInOpensTheManualFirstThenTheDashboard() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After freshStart the first-login flag is set, so a successful sign-in opens the manual.
        signIn(activity, "alice@example.com", "secret1");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserManualActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("alice@example.com", UserUtil.userEmail);
        // The same session id is held by LoginActivity, UserUtil and SPUtil.
        assertEquals(LoginActivity.sessionId, UserUtil.getSessionId());
        assertEquals(LoginActivity.sessionId, SPUtil.getSessionId());
        assertNull("the password is not stored", SPUtil.getUserPsw());

        // With the first-login flag cleared, the same tap with the still-filled fields opens the
        // dashboard, and the email travels as the UserEMail extra.
        SPUtil.setFirstLogin(false);
        activity.findViewById(R.id.btn_sign_in).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent later = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlanActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("alice@example.com", later.getStringExtra("UserEMail"));
    }

    @Test
    public void signInErrorsShowTheirDialogs() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current capabilities are kept so the network can be restored after the check.
        NetworkCapabilities wifi = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Empty capabilities count as no network, so the check fails before any request and the
        // dialog shows at once.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        signIn(activity, "alice@example.com", "secret1");
        assertEquals("Network is not available,Please check", latestDialogMessage());
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        // An empty field is caught on the device, with no request sent.
        signIn(activity, "alice@example.com", "");
        assertEquals("Email or password can't be empty", latestDialogMessage());

        signIn(activity, "alice@example.com", "wrong");
        TestSupport.idleUntil(() -> "Incorrect email or password.".equals(latestDialogMessage()), 10000);
        // A rejected sign-in starts no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // no reply: the server is gone
        WebAPI.BASE_URL = TestSupport.deadUrl();
        signIn(activity, "alice@example.com", "secret1");
        TestSupport.idleUntil(() -> latestDialogMessage().startsWith("Login failed."), 10000);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The failure leaves Sign In usable: with the server back, the next tap signs in.
        WebAPI.BASE_URL = TestSupport.backendUrl();
        signIn(activity, "alice@example.com", "secret1");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void savedSessionSignsInAutomatically() throws Exception {
        // A session saved in SPUtil is enough: creating the screen signs in without a tap and
        // loads the user's name from the back end.
        SPUtil.setSessionId(TestSupport.signedInSession("alice@example.com", "secret1"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(FloorPlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Alice", UserUtil.getUserName());
        assertTrue(UserUtil.isLogged());
    }

    @Test
    public void serverDialogPointsLaterRequestsAtTheNewAddress() throws Exception {
        // The dead URL is set first so the dialog shows it as the current address.
        WebAPI.BASE_URL = TestSupport.deadUrl();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Two taps on the logo open the server dialog.
        activity.findViewById(R.id.image_logo).performClick();
        activity.findViewById(R.id.image_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(WebAPI.BASE_URL, ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText(TestSupport.backendUrl());
        // Submit changes WebAPI.BASE_URL at once; Cancel then closes the dialog.
        dialog.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(TestSupport.backendUrl(), WebAPI.BASE_URL);
        dialog.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The sign-in only succeeds because it goes to the address entered in the dialog.
        signIn(activity, "bob@example.com", "secret2");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals("bob@example.com", UserUtil.userEmail);
    }

    @Test
    public void eyeButtonFlipsMaskingAndCheckboxStoresRememberMe() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.txt_password);
        // Each tap on the eye switches the field between shown and masked text.
        activity.findViewById(R.id.switchPsw).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.switchPsw).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        CheckBox remember = activity.findViewById(R.id.checkbox_all);
        // Each tap stores the checkbox state in SPUtil straight away.
        remember.performClick();
        assertTrue(SPUtil.getRememberMe());
        remember.performClick();
        assertFalse(SPUtil.getRememberMe());
    }
}
