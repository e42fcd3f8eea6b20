/*
 * Shows a one-button message dialog whose OK button closes the dialog and then runs the caller's
 * callback.
 */
package com.zalvonex.zalvonex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {

    public static void showMessageDialog(Context context, String title, String message, VoidFunction callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancels first so the dialog is already closing when the callback runs; a null
                // callback throws here after the cancel.
                dialogInterface.cancel();
                callback.run();
            }
        });
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.weight = 1;
        buttonLayoutParams.gravity = Gravity.CENTER;

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once show has built the dialog's views, so the layout
        // params are applied after show.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setLayoutParams(buttonLayoutParams);
    }
}
