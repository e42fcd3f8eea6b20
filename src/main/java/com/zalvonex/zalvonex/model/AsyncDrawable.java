package com.zalvonex.zalvonex.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The placeholder bitmap an ImageView shows while its BitmapWorkerTask decodes the real picture;
 * the task replaces it when it is done.
 */
class AsyncDrawable extends BitmapDrawable {
    AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
    }
}
