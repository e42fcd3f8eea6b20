/*
 * Drives LoginActivity's Facebook and Google buttons under Robolectric and checks the result
 * against the back end prepared by TestSupport.freshStart. A known token or code opens
 * FloorPlanActivity with the session stored, an unknown one shows a failure dialog, and a
 * cancelled Google answer sends no HTTP request. Facebook login is simulated by setting the SDK's
 * current AccessToken before the screen is built. Google sign-in is simulated by taking the intent
 * the button starts and delivering a result for it. Results arrive asynchronously, so each check
 * idles the main looper until a condition holds or 10000 ms pass.
 */
package com.zalvonex.zalvonex.activities;

import static com.zalvonex.zalvonex.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.sun.net.httpserver.HttpServer;
import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.SPUtil;
import com.zalvonex.zalvonex.utils.UserUtil;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 4 and 5: Facebook and Google sign-in, against the back-end stand-in and its seeded links. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /** The String extra in which the device's sign-in service answers with the server auth code. */
    private static final String SERVER_AUTH_CODE = "com.google.android.gms.auth.SERVER_AUTH_CODE";

    @Before
    public void setUp() {
        // The first-login flag is cleared so every sign-in here runs as a returning user.
        TestSupport.freshStart();
        SPUtil.setFirstLogin(false);
    }

    @After
    public void tearDown() {
        // The current AccessToken is process-wide, so a token set by one test would otherwise
        // carry into the next.
        AccessToken.setCurrentAccessToken(null);
    }

    /** What a finished Facebook login leaves. */
    private static void facebookLoggedIn(String token) {
        // The token expires one hour from now (3600_000 ms), so the SDK treats it as live; the
        // user id is "user-" plus the token string.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "fb000000000000000", "user-" + token,
                Collections.singletonList("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null));
    }

    /** A finished Facebook login, then the sign-in screen and a tap on "Continue with Facebook". */
    private static LoginActivity continueWithFacebook(String token) {
        facebookLoggedIn(token);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.button_continue_facebook).performClick();
        return activity;
    }

    /** A tap on "Continue with Google"; the sign-in service answers with the code, or cancels when it is null. */
    private static LoginActivity continueWithGoogle(String code) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.button_continue_google).performClick();
        // getNextStartedActivity removes the sign-in intent the click started, and receiveResult
        // hands the answer back to the activity as if that intent had returned.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        if (code == null) {
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        } else {
            // On success the code travels in the SERVER_AUTH_CODE extra.
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(SERVER_AUTH_CODE, code));
        }
        return activity;
    }

    private static void assertDashboardOpens(LoginActivity activity) {
        // Polls until the login call starts an activity, then checks it is FloorPlanActivity
        // carrying the signed-in email, that LoginActivity.sessionId was persisted through SPUtil,
        // and that UserUtil reports a logged-in user.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice@example.com", next.getStringExtra("UserEMail"));
        assertEquals(LoginActivity.sessionId, SPUtil.getSessionId());
        assertTrue(UserUtil.isLogged());
    }

    @Test
    public void facebookTokenLinkedToAnAccountOpensTheDashboard() {
        assertDashboardOpens(continueWithFacebook("fb-token-alice"));
    }

    @Test
    public void facebookOnAScreenThatWasStoppedLogsInAgain() {
        // The token is set before the lifecycle runs, so the stop step has a logged-in session to
        // drop.
        facebookLoggedIn("fb-token-alice");
        // Stopping the screen logs out of Facebook.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()
                .pause().stop().restart().start().resume();
        // Because stopping logged out, the tap cannot reuse the token and must start the SDK's
        // FacebookActivity instead of opening the dashboard.
        controller.get().findViewById(R.id.button_continue_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleCodeLinkedToAnAccountOpensTheDashboard() {
        assertDashboardOpens(continueWithGoogle("google-code-alice"));
    }

    @Test
    public void unknownTokenOrCodeShowsTheFailureDialog() {
        LoginActivity facebook = continueWithFacebook("fb-token-nobody");
        // The wait matches the dialog text exactly, so any change to the app's wording breaks
        // these checks.
        TestSupport.idleUntil(() -> "This Facebook account is not linked to an account."
                .equals(latestDialogMessage()), 10000);
        assertNull(shadowOf(facebook).peekNextStartedActivity());

        LoginActivity google = continueWithGoogle("google-code-nobody");
        TestSupport.idleUntil(() -> "This Google account is not linked to an account."
                .equals(latestDialogMessage()), 10000);
        assertNull(shadowOf(google).peekNextStartedActivity());
    }

    @Test
    public void cancelledGoogleAnswerSendsNoRequest() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the OS choose a free port; the handler counts every request and answers 500
        // with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            // Pointing WebAPI.BASE_URL at this server means any request the app makes would be
            // counted.
            WebAPI.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            LoginActivity activity = continueWithGoogle(null);
            // Keeps idling every 20 ms for a full second, so a request started asynchronously
            // after the cancel has time to reach the server before the count is read.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(0, requests.get());
            assertNull(shadowOf(activity).peekNextStartedActivity());
            // The cancel must be logged under the "Login" tag with a message starting "Sign-in
            // failed 12501", matched as a literal prefix.
            assertTrue(ShadowLog.getLogsForTag("Login").stream().anyMatch(l -> l.msg.startsWith("Sign-in failed 12501")));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
