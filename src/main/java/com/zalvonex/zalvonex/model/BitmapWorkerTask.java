package com.zalvonex.zalvonex.model;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads a drawable from a file path off the main thread; only the first path passed to execute is
 * used.
 */
class BitmapWorkerTask extends AsyncTask<String, Void, Drawable> {
    private final WeakReference<ImageView> imageViewReference;
    private String path;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... paths) {
        path = paths[0];
        return BitmapDrawable.createFromPath(path);
    }

    @Override
    protected void onPostExecute(Drawable bitmap) {
        // Skips the update when decoding returned null, the view has already been collected, or
        // the view has since been given another task's placeholder (a recycled list row).
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable
                    && ((AsyncDrawable) imageView.getDrawable()).getBitmapWorkerTask() == this) {
                imageView.setImageDrawable(bitmap);
            }
        }
    }
}
