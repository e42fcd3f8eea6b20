/*
 * Shows one step of instructions (an index, a title, body text and an animated image) laid over
 * the activity's content, with OK and Cancel buttons that both remove it. A caller chains the
 * nested builder's setters, then calls build and then show. The texts and the image resource id
 * travel in the arguments Bundle, while the OK callback is held only as a field on the fragment
 * instance. onViewCreated reads the arguments, fills only the views whose values were supplied,
 * and wires both buttons to remove, with the callback running first on OK.
 */
package com.zalvonex.zalvonex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvonex.zalvonex.R;

import pl.droidsonroids.gif.GifImageView;

public class UploadFragment extends Fragment {

    private static final String KEY_STEP_INDEX = "step_index";
    private static final String KEY_STEP_TITLE = "step_title";
    private static final String KEY_STEP_CONTENT = "step_content";
    private static final String KEY_STEP_PIC = "step_pic";

    View.OnClickListener mGotListener;

    /**
     * The fragment is created up front, so setGotListener can reach it before build. The Bundle is
     * attached only in build, so build must come before show.
     */
    public static class UploadFragmentBuilder {
        public UploadFragment fragment;
        Bundle args;

        public static UploadFragmentBuilder builder() {
            UploadFragmentBuilder builder = new UploadFragmentBuilder();

            builder.fragment = new UploadFragment();
            builder.args = new Bundle();

            return builder;
        }

        public UploadFragment build() {
            fragment.setArguments(this.args);
            return fragment;
        }

        /**
         * The listener is set on the fragment object rather than put in the Bundle, so it lives
         * only as long as this instance.
         */
        public UploadFragmentBuilder setGotListener(View.OnClickListener l) {
            fragment.setGotListener(l);
            return this;
        }

        public UploadFragmentBuilder setIndex(String index) {
            args.putString(KEY_STEP_INDEX, index);
            return this;
        }

        public UploadFragmentBuilder setTitle(String title) {
            args.putString(KEY_STEP_TITLE, title);
            return this;
        }

        public UploadFragmentBuilder setContent(String content) {
            args.putString(KEY_STEP_CONTENT, content);
            return this;
        }

        public UploadFragmentBuilder setPic(int resID) {
            args.putInt(KEY_STEP_PIC, resID);
            return this;
        }
    }

    private void setGotListener(View.OnClickListener gotListener) {
        this.mGotListener = gotListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            String index = args.getString(KEY_STEP_INDEX);
            if (index != null) {
                TextView stepIndexText = view.findViewById(R.id.step_index);
                stepIndexText.setText(index);
            }

            String title = args.getString(KEY_STEP_TITLE);
            if (title != null) {
                TextView stepTitleText = view.findViewById(R.id.step_title);
                stepTitleText.setText(title);
            }

            String content = args.getString(KEY_STEP_CONTENT);
            if (content != null) {
                TextView stepContentText = view.findViewById(R.id.step_content);
                stepContentText.setText(content);
            }

            // A missing picture key reads as 0, so 0 means no image and the view keeps what the
            // layout gives it.
            int resID = args.getInt(KEY_STEP_PIC);
            if (resID != 0) {
                GifImageView stepImage = view.findViewById(R.id.step_pic);
                stepImage.setImageResource(resID);
            }
        }

        // The callback runs before the fragment removes itself, so it still sees the fragment
        // attached.
        view.findViewById(R.id.two_button_dialog_btn_ok).setOnClickListener((v) -> {
            if (mGotListener != null) {
                mGotListener.onClick(v);
            }
            remove();
        });

        view.findViewById(R.id.two_button_dialog_btn_cancel).setOnClickListener((v) -> remove());
    }

    /**
     * With no fragment manager there is nothing to remove from, so the call does nothing.
     * commitNow applies the removal at once instead of queueing it.
     */
    public void remove() {
        if (getFragmentManager() == null)
            return;

        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitNow();
    }

    public void show(FragmentManager manager) {
        if (manager == null)
            return;

        // android.R.id.content is the activity's root content container, so the panel is drawn
        // over the current screen. commitNow means it is attached by the time show returns, and a
        // null manager does nothing.
        manager.beginTransaction().add(android.R.id.content, this).commitNow();
    }
}
