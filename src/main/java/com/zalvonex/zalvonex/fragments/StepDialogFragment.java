/*
 * Shows one step of a guide as a full-screen overlay, with an index, a title, plain-text content,
 * an optional GIF and a confirm button. StepDialogFragmentBuilder collects the texts and picture
 * id in an arguments Bundle and sets the listener directly on the fragment; build() attaches the
 * Bundle. show() adds the fragment over the activity content, onViewCreated fills in each supplied
 * value, and the confirm button calls the listener and then removes the fragment.
 */
package com.zalvonex.zalvonex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvonex.zalvonex.R;

import pl.droidsonroids.gif.GifImageView;

public class StepDialogFragment extends Fragment {
    /**
     * Confirm-button callback. It is held in a field, not the Bundle, and may be null.
     */
    View.OnClickListener mGotListener;

    /**
     * Keys shared by the builder setters and onViewCreated.
     */
    private static final String KEY_STEP_INDEX = "step_index";
    private static final String KEY_STEP_TITLE = "step_title";
    private static final String KEY_STEP_CONTENT = "step_content";
    private static final String KEY_STEP_PIC = "step_pic";

    private void setGotListener(View.OnClickListener gotListener) {
        mGotListener = gotListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments set, the views keep their layout defaults and only the button gets a
        // handler.
        if (args != null) {
            String text = args.getString(KEY_STEP_INDEX);
            if (text != null) {
                ((TextView) view.findViewById(R.id.step_index)).setText(text);
            }
            text = args.getString(KEY_STEP_TITLE);
            if (text != null) {
                ((TextView) view.findViewById(R.id.step_title)).setText(text);
            }
            text = args.getString(KEY_STEP_CONTENT);
            // The content is set as plain text, so any markup in it appears literally.
            if (text != null) {
                ((TextView) view.findViewById(R.id.step_content)).setText(text);
            }
            // A missing key reads as 0, which is treated as no picture.
            int picResId = args.getInt(KEY_STEP_PIC);
            if (picResId != 0) {
                ((GifImageView) view.findViewById(R.id.step_pic)).setImageResource(picResId);
            }
        }

        // The listener is called first, then the fragment removes itself.
        view.findViewById(R.id.btn_step_got).setOnClickListener(v -> {
            if (mGotListener != null) {
                mGotListener.onClick(v);
            }
            remove();
        });
    }

    public void remove() {
        // The manager is null when the fragment is detached, and the call does nothing then.
        if (getFragmentManager() == null) {
            return;
        }
        // The removal runs synchronously.
        getFragmentManager().beginTransaction().remove(this).commitNow();
    }

    public void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Adds the fragment over android.R.id.content synchronously; a null manager is
            // ignored.
            fragmentManager.beginTransaction().add(android.R.id.content, this).commitNow();
        }
    }

    /**
     * Each builder owns one new fragment and Bundle.
     */
    public static class StepDialogFragmentBuilder {
        public StepDialogFragment fragment;
        Bundle args;

        public static StepDialogFragmentBuilder builder() {
            StepDialogFragmentBuilder builder = new StepDialogFragmentBuilder();
            builder.fragment = new StepDialogFragment();
            builder.args = new Bundle();
            return builder;
        }

        public StepDialogFragment build() {
            // Only here does the Bundle become the fragment's arguments.
            fragment.setArguments(args);
            return fragment;
        }

        public StepDialogFragmentBuilder setGotListener(View.OnClickListener gotListener) {
            fragment.setGotListener(gotListener);
            return this;
        }

        public StepDialogFragmentBuilder setIndex(String index) {
            args.putString(KEY_STEP_INDEX, index);
            return this;
        }

        public StepDialogFragmentBuilder setTitle(String title) {
            args.putString(KEY_STEP_TITLE, title);
            return this;
        }

        public StepDialogFragmentBuilder setContent(String content) {
            args.putString(KEY_STEP_CONTENT, content);
            return this;
        }

        public StepDialogFragmentBuilder setPic(int picResId) {
            args.putInt(KEY_STEP_PIC, picResId);
            return this;
        }
    }
}
