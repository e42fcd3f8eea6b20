/*
 * Helpers for screen layout and text: one turns the screen width into a grid column count, the
 * other builds a zero-padded dd-MM-year date string.
 */
package com.zalvonex.zalvonex.cameraPreview;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width in dp divided by 180 and truncated: 1080 px at density 3 is 360 dp, which gives 2
        // columns, and a screen narrower than 180 dp gives 0.
        return (int) (displayMetrics.widthPixels / displayMetrics.density / 180);
    }

    public static String getDateStringInFormat(int day, int month, int year) {
        String dateInString;

        if (day < 10) {
            dateInString = "0" + day + "-";
        } else {
            dateInString = day + "-";
        }

        // The month is taken as zero-based and shifted up by one, so day 5 with month 0 gives the
        // prefix 05-01-.
        month++;

        if (month < 10) {
            dateInString += "0" + month + "-";
        } else {
            dateInString += month + "-";
        }

        dateInString += year;

        return dateInString;
    }
}
