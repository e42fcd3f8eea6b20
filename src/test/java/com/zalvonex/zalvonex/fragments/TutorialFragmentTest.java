/*
 * Builds a bare FragmentActivity under Robolectric, adds a TutorialFragment into its content view,
 * and checks that the fragment's layout is shown and that its giv_tutorial field is a GifImageView
 * and is the same view found by id in the fragment's own inflated view.
 */
package com.zalvonex.zalvonex.fragments;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.zalvonex.zalvonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifImageView;

/** Job 20: TutorialFragment added to a screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    @Test
    public void addedFragmentInflatesItsFrameLayoutWithTheGifView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TutorialFragment fragment = new TutorialFragment();
        // commitNow runs the transaction at once, so the fragment's view and fields exist before
        // the assertions below; a plain commit would leave it pending until the main looper runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.layout.isShown());
        assertTrue(fragment.giv_tutorial instanceof GifImageView);
        assertTrue(fragment.getView().findViewById(R.id.giv_tutorial) == fragment.giv_tutorial);
    }
}
