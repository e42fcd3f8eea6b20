/*
 * Shows a confirm-or-cancel overlay with an optional title, content text and custom labels for the
 * two buttons. TwoButtonDialogFragmentBuilder writes each value straight into the fragment's
 * fields rather than an arguments Bundle. show() adds the fragment over the activity's content
 * view, and onViewCreated applies the stored values. Each button calls its own listener, if set,
 * and then removes the fragment.
 */
package com.zalvonex.zalvonex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvonex.zalvonex.R;

public class TwoButtonDialogFragment extends Fragment {
    /**
     * Values are held only in these fields and applied to the views in onViewCreated; each may be
     * null.
     */
    private View.OnClickListener mOKListener;
    private View.OnClickListener mCancelListener;
    private String mTitle;
    private String mContent;
    private String mOKButtonText;
    private String mCancelButtonText;

    private void setOKListener(View.OnClickListener okListener) {
        mOKListener = okListener;
    }

    private void setCancelListener(View.OnClickListener cancelListener) {
        mCancelListener = cancelListener;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    private void setContent(String content) {
        mContent = content;
    }

    private void setOKButtonText(String OKButtonText) {
        mOKButtonText = OKButtonText;
    }

    private void setCancelButtonText(String cancelButtonText) {
        mCancelButtonText = cancelButtonText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two_button_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a title the title view is set to GONE, so it takes no space at all.
        if (mTitle != null) {
            TextView title = view.findViewById(R.id.two_button_dialog_title);
            title.setText(mTitle);
        } else {
            view.findViewById(R.id.two_button_dialog_title).setVisibility(View.GONE);
        }

        // Without content the layout's default text stays.
        if (mContent != null) {
            ((TextView) view.findViewById(R.id.two_button_dialog_content)).setText(mContent);
        }

        Button cancel = view.findViewById(R.id.two_button_dialog_btn_cancel);
        // A null label keeps the button text defined in the layout; the OK button below works the
        // same way.
        if (mCancelButtonText != null) {
            cancel.setText(mCancelButtonText);
        }
        // The cancel listener runs before the fragment is removed.
        cancel.setOnClickListener(v -> {
            if (mCancelListener != null) {
                mCancelListener.onClick(v);
            }
            remove();
        });
        Button ok = view.findViewById(R.id.two_button_dialog_btn_ok);
        if (mOKButtonText != null) {
            ok.setText(mOKButtonText);
        }
        // The OK listener runs first, then removal, just as with cancel.
        ok.setOnClickListener(v -> {
            if (mOKListener != null) {
                mOKListener.onClick(v);
            }
            remove();
        });
    }

    public void remove() {
        if (getFragmentManager() == null) {
            return;
        }
        // commit() schedules the removal instead of running it at once, so the fragment stays
        // attached until the manager processes the transaction.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void show(FragmentManager fragmentManager) {
        // A null manager means nothing is shown; otherwise the fragment is added over
        // android.R.id.content synchronously.
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, this).commitNow();
        }
    }

    /**
     * Each setter writes straight into the wrapped fragment, so the order of calls does not
     * matter.
     */
    public static class TwoButtonDialogFragmentBuilder {
        TwoButtonDialogFragment fragment;

        public static TwoButtonDialogFragmentBuilder builder() {
            TwoButtonDialogFragmentBuilder builder = new TwoButtonDialogFragmentBuilder();
            builder.fragment = new TwoButtonDialogFragment();
            return builder;
        }

        /**
         * No arguments are set here; the fragment already holds every value.
         */
        public TwoButtonDialogFragment build() {
            return fragment;
        }

        public TwoButtonDialogFragmentBuilder setOkListener(View.OnClickListener okListener) {
            fragment.setOKListener(okListener);
            return this;
        }

        public TwoButtonDialogFragmentBuilder setCancelListener(View.OnClickListener cancelListener) {
            fragment.setCancelListener(cancelListener);
            return this;
        }

        public TwoButtonDialogFragmentBuilder setTitle(String title) {
            fragment.setTitle(title);
            return this;
        }

        public TwoButtonDialogFragmentBuilder setContent(String content) {
            fragment.setContent(content);
            return this;
        }

        public TwoButtonDialogFragmentBuilder setOKButtonText(String OKButtonText) {
            fragment.setOKButtonText(OKButtonText);
            return this;
        }

        public TwoButtonDialogFragmentBuilder setCancelButtonText(String CancelButtonText) {
            fragment.setCancelButtonText(CancelButtonText);
            return this;
        }
    }
}
