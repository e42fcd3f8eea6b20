/*
 * Starts the app under Robolectric from its launcher intent and checks that it lands on
 * LoginActivity. It checks that the sign-in controls are visible, that the network client and
 * Bugsnag were started at launch, and that a "Sign Up" text is shown. Texts are gathered by a
 * recursive walk of the view tree, and the decor view is drawn into a bitmap and saved as a PNG.
 */
package com.zalvonex.zalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.activities.LoginActivity;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1, and the start command: Android's start on this host. The real manifest and resources, MyApp
 * created by the host, the Facebook init provider, then the launcher activity. Prints the screen's
 * visible texts and writes a screenshot to the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsOnTheSignInScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        TestSupport.startFacebookSdk();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonex.zalvonex");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so the views are
        // laid out and have sizes for the screenshot below.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();

        // Passing null only works because an instance was already made at startup.
        assertNotNull(VolleyNetManager.getInstance(null));
        assertTrue(Bugsnag.isStarted());
        List<String> texts = new ArrayList<>();
        collectTexts(login.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        for (int id : new int[]{R.id.txt_email, R.id.txt_password, R.id.btn_sign_in,
                R.id.button_continue_facebook, R.id.button_continue_google, R.id.checkbox_all}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // The list itself is the failure message, so a failed run shows what was found.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Sign Up")));

        View root = login.getWindow().getDecorView();
        // The size comes from the layout done in setup. A zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Uses the build.dir property if set, otherwise "target" relative to the working
        // directory.
        File png = new File(System.getProperty("build.dir", "target"), "login-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field contributes its hint instead; for example, an empty email box adds
            // its placeholder text.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Recursing into containers reaches every nested TextView.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
