/*
 * Shows one step of a guide as a full-screen overlay, with an index, a title, HTML body text with
 * working links, an optional GIF and a confirm button. ResultFragmentBuilder creates the fragment
 * and stores the texts and picture id in an arguments Bundle; the click listener is set straight
 * on the instance instead. build() is what attaches that Bundle, so it has to run before show().
 * show() adds the fragment over the activity's content view, onViewCreated copies each supplied
 * argument into its view, and the confirm button runs the listener and then removes the fragment.
 */
package com.zalvonex.zalvonex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.activities.ProjectActivity;

import pl.droidsonroids.gif.GifImageView;

public class ResultFragment extends Fragment {
    /**
     * Callback for the confirm button. It lives in a field rather than the arguments Bundle and
     * may be null.
     */
    View.OnClickListener mGotListener;

    /**
     * Bundle keys written by the builder and read back in onViewCreated, so both sides must use
     * these same constants.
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
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are null when the fragment was made without build(); in that case only the
        // confirm button is wired.
        if (args != null) {
            String text = args.getString(KEY_STEP_INDEX);
            // Each null check leaves the layout's default text in place when the matching builder
            // setter was never called.
            if (text != null) {
                ((TextView) view.findViewById(R.id.step_index)).setText(text);
            }
            text = args.getString(KEY_STEP_TITLE);
            if (text != null) {
                ((TextView) view.findViewById(R.id.step_title)).setText(text);
            }
            text = args.getString(KEY_STEP_CONTENT);
            if (text != null) {
                TextView content = view.findViewById(R.id.step_content);
                // LinkMovementMethod makes anchors in the HTML respond to taps; without it, links
                // would show but do nothing.
                content.setMovementMethod(LinkMovementMethod.getInstance());
                content.setText(Html.fromHtml(text));
            }
            // getInt returns 0 for a missing key, so 0 means no picture was set and the layout's
            // own image stays.
            int picResId = args.getInt(KEY_STEP_PIC);
            if (picResId != 0) {
                ((GifImageView) view.findViewById(R.id.step_pic)).setImageResource(picResId);
            }
        }

        // The listener runs before remove(), so it still sees the fragment attached.
        view.findViewById(R.id.btn_step_got).setOnClickListener(v -> {
            if (mGotListener != null) {
                mGotListener.onClick(v);
            }
            remove();
        });
    }


    private SpannableString getClickableSpan(String content) {
        SpannableString s = new SpannableString(content);
        int subIndex = content.indexOf("Please");
        int endIndex = content.indexOf("and") - 2;
        s.setSpan(new UnderlineSpan(), subIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), ProjectActivity.class));
            }
        }, subIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public void remove() {
        // The manager is null when the fragment is not attached, and removal is then skipped.
        if (getFragmentManager() == null) {
            return;
        }
        // commitNow removes the fragment synchronously, so the overlay is gone before the click
        // handler returns.
        getFragmentManager().beginTransaction().remove(this).commitNow();
    }

    public void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // android.R.id.content is the activity's root content frame, so the step covers the
            // screen. commitNow runs the add before show returns, and a null manager shows
            // nothing.
            fragmentManager.beginTransaction().add(android.R.id.content, this).commitNow();
        }
    }

    /**
     * Wraps a fresh fragment and Bundle; the setters can be chained in any order, since only
     * build() hands the Bundle over.
     */
    public static class ResultFragmentBuilder {
        public ResultFragment fragment;
        Bundle args;

        public static ResultFragmentBuilder builder() {
            ResultFragmentBuilder builder = new ResultFragmentBuilder();
            builder.fragment = new ResultFragment();
            builder.args = new Bundle();
            return builder;
        }

        public ResultFragment build() {
            // The arguments are attached only here, after every setter has filled the Bundle.
            fragment.setArguments(args);
            return fragment;
        }

        public ResultFragmentBuilder setGotListener(View.OnClickListener gotListener) {
            fragment.setGotListener(gotListener);
            return this;
        }

        public ResultFragmentBuilder setIndex(String index) {
            args.putString(KEY_STEP_INDEX, index);
            return this;
        }

        public ResultFragmentBuilder setTitle(String title) {
            args.putString(KEY_STEP_TITLE, title);
            return this;
        }

        public ResultFragmentBuilder setContent(String content) {
            args.putString(KEY_STEP_CONTENT, content);
            return this;
        }

        public ResultFragmentBuilder setPic(int picResId) {
            args.putInt(KEY_STEP_PIC, picResId);
            return this;
        }
    }
}
