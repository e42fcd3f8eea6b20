/*
 * Drives the on-screen controls of a measuring session through numbered steps. A caller passes a
 * step code to stepTo, and each step method sets the visibility of the preview, toast text, icon
 * and buttons for that stage. The intro steps 100, 200 and 300 clear the mark and undo listeners
 * and open a dialog whose confirm button asks the activity to move on to the next substep. The
 * activity installs button behaviour through the setter methods and feeds the outline through
 * updatePreview. Timed alarms share the fragment's Handler and the delayHide field. onCreateView
 * and onViewCreated must both run before any step or setter call, because those methods use the
 * activity, handler and views found there.
 */
package com.zalvonex.zalvonex.measure;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.activities.ARActivity;
import com.zalvonex.zalvonex.fragments.StepDialogFragment;
import com.zalvonex.zalvonex.fragments.TwoButtonDialogFragment;

public class MeasureFragment extends Fragment {
    private static final String TAG = "mf";

    /**
     * The host is cast in onCreateView, so a host that is not an ARActivity throws
     * ClassCastException there.
     */
    private ARActivity activity;
    private MeasurePreview preview;
    private TextView textToast, textAlarm;
    private Button btnDone;
    private ImageView btnUndoAnimated, btnMarkAnimated;
    private ImageButton btnUndo, btnMark;
    private View btnGroupHole, btnAddDoor, btnAddWindow, btnDeleteHole, containerAlarm;
    private ImageView imageIcon;

    /**
     * Non-null while the quit dialog is open; back() treats it as a toggle.
     */
    private TwoButtonDialogFragment quitFragment;
    /**
     * Only the first entry to step 304 waits before moving on to 301; later entries switch at
     * once.
     */
    private boolean firstTo304 = true;
    /**
     * Shared by the alarm methods; step_3_4 uses its own local Handler instead.
     */
    private Handler handler;
    /**
     * Holds the pending auto-hide runnable so a newer alarm can cancel it before it fires.
     */
    private Runnable delayHide = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ARActivity) getActivity();
        // The no-argument Handler binds to the looper of the thread creating the view, which is
        // the main thread, so posted runnables can touch views.
        handler = new Handler();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_measure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The on-screen back button runs the same open-or-close toggle as back().
        view.findViewById(R.id.btn_measure_back).setOnClickListener(v -> back());

        preview = view.findViewById(R.id.measure_preview);
        textToast = view.findViewById(R.id.text_measure_toast);


        imageIcon = view.findViewById(R.id.image_measure_icon);
        // Hidden until step 0 shows it; every other step hides it again.
        imageIcon.setVisibility(View.GONE);

        btnDone = view.findViewById(R.id.btn_measure_done);
        btnMark = view.findViewById(R.id.btn_measure_mark);
        btnUndo = view.findViewById(R.id.btn_measure_undo);
        btnMarkAnimated = view.findViewById(R.id.btn_measure_mark_animated);
        btnUndoAnimated = view.findViewById(R.id.btn_measure_undo_animated);

        // Group holding the door, window and delete-opening buttons; only step 303 shows it and
        // step 304 hides it.
        btnGroupHole = view.findViewById(R.id.btn_group_measure_hole);
        btnAddDoor = view.findViewById(R.id.btn_measure_add_door);
        btnAddWindow = view.findViewById(R.id.btn_measure_add_window);
        btnDeleteHole = view.findViewById(R.id.btn_measure_delete_hole);

        containerAlarm = view.findViewById(R.id.container_measure_alarm);
        textAlarm = view.findViewById(R.id.text_measure_alarm);
    }

    /**
     * A second call while the dialog is open removes it instead of stacking another one. OK
     * finishes the activity; Cancel clears the field so the next call builds a fresh dialog.
     */
    public void back() {
        if (quitFragment != null) {
            quitFragment.remove();
            quitFragment = null;
            return;
        }

        quitFragment = TwoButtonDialogFragment.TwoButtonDialogFragmentBuilder.builder()
                .setOkListener(v -> activity.finish())
                .setCancelListener(v -> quitFragment = null)
                .setTitle("Quit measuring?")
                .setContent("The measurements you made so far will not be saved.")
                .setOKButtonText(getString(R.string.quit))
                .build();
        quitFragment.show(getFragmentManager());
    }

    /**
     * Codes are step * 100 + substep, so 302 is step 3, substep 2. Codes not listed only hide the
     * preview; each listed step sets the preview's visibility itself.
     */
    public void stepTo(int index) {
        // Example: 201 is step 2, substep 1, and runs step_2_1, which shows the preview.
        switch (index) {
            case 0: step_0_0(); break;
            case 100: step_1_0(); break;
            case 101: step_1_1(); break;
            case 102: step_1_2(); break;
            case 200: step_2_0(); break;
            case 201: step_2_1(); break;
            case 202: step_2_2(); break;
            case 300: step_3_0(); break;
            case 301: step_3_1(); break;
            case 302: step_3_2(); break;
            case 303: step_3_3(); break;
            case 304: step_3_4(); break;
            default: preview.setVisibility(View.GONE);
        }
    }

    /**
     * Only this step shows the icon, and it hides all five mark, undo and done buttons, so none of
     * them can be tapped.
     */
    private void step_0_0() {
        // app start measuring
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_0_0));
        imageIcon.setVisibility(View.VISIBLE);
        imageIcon.setImageResource(R.drawable.move_in_circle);

        btnDone.setVisibility(View.GONE);
        btnMark.setVisibility(View.GONE);
        btnUndo.setVisibility(View.GONE);
        btnMarkAnimated.setVisibility(View.GONE);
        btnUndoAnimated.setVisibility(View.GONE);
    }

    private void step_1_0() {
        // dialog popup
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        // The height icon set here stays on the mark button through 101 and 102, because neither
        // of them sets a background.
        btnMark.setBackgroundResource(R.drawable.btn_measure_mark_height);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the animated overlays in the layout, so
        // the other buttons do not shift when the overlays appear in the next substep.
        btnMarkAnimated.setVisibility(View.INVISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);

        // With the listeners cleared, taps behind the dialog do nothing until something sets them
        // again.
        setBtnMarkListener(null);
        setBtnUndoListener(null);

        // The got button asks the activity for step 101 instead of calling this fragment's stepTo
        // directly.
        StepDialogFragment.StepDialogFragmentBuilder.builder()
                .setIndex("step one")
                .setTitle("Measure Wall Height")
                .setPic(R.drawable.step_1)
                .setContent("Tap the button to set a mark at the baseboard, then slowly move the camera up until you reach the ceiling. Tap the button again to set the end-point. Please stand at least 10 feet away from the corner.")
                .setGotListener(v -> activity.stepTo(101))
                .build().show(getFragmentManager());
    }

    private void step_1_1() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_1_1));
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);

        // In this substep undo acts as back, so it opens or closes the quit dialog.
        setBtnUndoListener(v -> back());
    }

    /**
     * Sets no listeners, so undo keeps whatever listener was set most recently, such as back()
     * from step 101.
     */
    private void step_1_2() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_1_2));
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_2_0() {
        // dialog popup
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        // Switches the mark icon to the corner variant for the perimeter stage; 201 keeps it and
        // 202 sets it again.
        btnMark.setBackgroundResource(R.drawable.btn_measure_mark_corner);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.INVISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);

        setBtnMarkListener(null);
        setBtnUndoListener(null);

        StepDialogFragment.StepDialogFragmentBuilder.builder()
                .setIndex("step two")
                .setTitle("Measure Perimeter")
                .setPic(R.drawable.step_2)
                .setContent("Tap the plus button to marker corners and wall segments. Move along the wall to keep a short distance from your targets.")
                .setGotListener(v -> activity.stepTo(201))
                .build()
                .show(getFragmentManager());
    }

    private void step_2_1() {
        // Steps 201 and 202 are the only ones that show the outline preview.
        preview.setVisibility(View.VISIBLE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_2_1));
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_2_2() {
        preview.setVisibility(View.VISIBLE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_2_2));
        imageIcon.setVisibility(View.GONE);

        // Done's visibility is not touched here, so it stays as the previous step left it, which
        // is GONE when coming from 201.
        btnMark.setBackgroundResource(R.drawable.btn_measure_mark_corner);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_3_0() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        // The opening icon set here stays through 301 to 304, since none of them sets a
        // background.
        btnMark.setBackgroundResource(R.drawable.btn_measure_mark_hole);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.INVISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);

        setBtnMarkListener(null);
        setBtnUndoListener(null);

        StepDialogFragment.StepDialogFragmentBuilder.builder()
                .setIndex("step three")
                .setTitle("Add Window/Door")
                .setPic(R.drawable.step_3)
                .setContent("Add marker-ups for your doors and windows. Tap \"Done\" once you have added all openings and are ready to generate the floor plan.")
                .setGotListener(v -> activity.stepTo(301))
                .build()
                .show(getFragmentManager());
    }

    private void step_3_1() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_3_1));
        imageIcon.setVisibility(View.GONE);

        // Only 301, 303 and 304 show Done; 302 hides it again.
        btnDone.setVisibility(View.VISIBLE);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_3_2() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_3_2));
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.GONE);
        btnMark.setVisibility(View.VISIBLE);
        btnUndo.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.VISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_3_3() {
        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.VISIBLE);
        // Mark and undo give way to the door, window and delete group, kept INVISIBLE so their
        // layout space stays reserved.
        btnMark.setVisibility(View.INVISIBLE);
        btnUndo.setVisibility(View.INVISIBLE);
        btnGroupHole.setVisibility(View.VISIBLE);
        btnMarkAnimated.setVisibility(View.INVISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
    }

    private void step_3_4() {
        // A local Handler, so showAlarm's removeCallbacks on the field never cancels this
        // auto-switch.
        Handler handler = new Handler();
        final Runnable runnable = () -> activity.stepTo(301);

        preview.setVisibility(View.GONE);
        textToast.setVisibility(View.VISIBLE);
        textToast.setText(activity.getString(R.string.measure_step_3_4));
        imageIcon.setVisibility(View.GONE);

        btnDone.setVisibility(View.VISIBLE);
        // A tap removes the pending runnable before running it, so the switch to 301 happens once
        // rather than again when the delay ends.
        setBtnMarkListener(v -> {
            handler.removeCallbacks(runnable);
            runnable.run();
        });
        btnMark.setVisibility(View.INVISIBLE);
        btnMarkAnimated.setVisibility(View.INVISIBLE);
        btnUndoAnimated.setVisibility(View.INVISIBLE);
        setBtnUndoListener(null);
        btnUndo.setVisibility(View.VISIBLE);
        // Clears all three opening listeners and hides their group, undoing what step 303 showed.
        setBtnGroupHoleListener(null, null, null);
        btnGroupHole.setVisibility(View.GONE);

        if (firstTo304) {
            firstTo304 = false;
            // show the toast for 5 seconds then automatically switch to 301
            handler.postDelayed(runnable, 5000);
        } else {
            // Later visits go straight to 301 through the activity, without the delay.
            activity.stepTo(301);
        }
    }

    public void setBtnDoneListener(View.OnClickListener listener) {
        btnDone.setOnClickListener(listener);
    }

    public void setBtnMarkListener(View.OnClickListener listener) {
        btnMark.setOnClickListener(listener);
    }

    public void setBtnUndoListener(View.OnClickListener listener) {
        btnUndo.setOnClickListener(listener);
    }

    /**
     * The listeners map in order to add door, add window and delete opening; null clears a
     * button's listener.
     */
    public void setBtnGroupHoleListener(View.OnClickListener listener1, View.OnClickListener listener2, View.OnClickListener listener3) {
        btnAddDoor.setOnClickListener(listener1);
        btnAddWindow.setOnClickListener(listener2);
        btnDeleteHole.setOnClickListener(listener3);
    }

    /**
     * MeasurePreview maps the array in place, so the caller's points come back rotated and scaled.
     */
    public void updatePreview(float[] points, boolean hasMoving) {
        preview.update(points, hasMoving);
    }

    /**
     * Cancelling any pending hide keeps an earlier timer from hiding this new alarm; with no timer
     * set again, the alarm stays until hideAlarm.
     */
    public void showAlarm(String content) {
        if (delayHide != null) {
            handler.removeCallbacks(delayHide);
        }
        textAlarm.setText(content);
        containerAlarm.setVisibility(View.VISIBLE);
    }

    public void hideAlarm() {
        containerAlarm.setVisibility(View.GONE);
    }

    /**
     * Example: ("a", 3000) and then ("b", 2000) one second later. The second call removes the
     * first hide, so "b" stays visible until the three-second mark.
     */
    public void showForMilliSeconds(String alarm, int millis) {
        showAlarm(alarm);
        delayHide = () -> {
            hideAlarm();
            // Clearing the field after hiding means a later showAlarm finds nothing to cancel.
            delayHide = null;
        };
        handler.postDelayed(delayHide, millis);
    }
}
