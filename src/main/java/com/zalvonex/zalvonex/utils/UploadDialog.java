/*
 * Shows a modal dialog with a 0 to 100 progress bar and a percentage label, inflated from
 * R.layout.upload_dialog. setMyProgress must be called only after show(), because the bar and
 * label fields stay null until show() creates them.
 */
package com.zalvonex.zalvonex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonex.zalvonex.R;

public class UploadDialog {

    private Context context;
    private LayoutInflater layoutInflater;
    private LinearLayout myLayout;
    private AlertDialog alertDialog;
    private TextView progressTextview;
    private ProgressBar myProgressBar;

    public UploadDialog(Context context) {
        this.context = context;
    }

    public void show() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myLayout = (LinearLayout) layoutInflater.inflate(R.layout.upload_dialog, null);
        myProgressBar = myLayout.findViewById(R.id.upload_progressBar);
        progressTextview = myLayout.findViewById(R.id.progress_textview);
        myProgressBar.setMin(0);
        myProgressBar.setMax(100);
        myProgressBar.setIndeterminate(false);

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(myLayout);
        // Not cancelable, so back presses and outside taps leave it open; within this class only
        // close() dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Expects a value in the bar's 0 to 100 range: 45 sets the bar to 45 and the label to "45%".
     */
    public void setMyProgress(int progress) {
        myProgressBar.setProgress(progress);
        progressTextview.setText(progress + "%");
    }

    /**
     * Does nothing if show() was never called.
     */
    public void close() {
        if(alertDialog != null)
            alertDialog.dismiss();
    }

}
