/*
 * Holds one picture's file path and a selection flag, deletes the file from disk, and loads the
 * picture into an ImageView in the background.
 */
package com.zalvonex.zalvonex.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

public class PictureItem {
    public String filePath;
    public boolean selected;

    public PictureItem(String filePath) {
        this.filePath = filePath;
    }

    public void delete(){
        if(filePath == null) {
            return;
        }
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }


    /**
     * Uses the same placeholder pattern as the floor plan thumbnail, with no existence check: a
     * path that cannot be decoded gives null, which BitmapWorkerTask ignores, so the placeholder
     * stays.
     */
    public void getDrawableInBackground(Resources res, Bitmap bitmap, ImageView imageView){
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        final AsyncDrawable asyncDrawable =
                new AsyncDrawable(res, bitmap, task);

        task.execute(this.filePath);
        imageView.setImageDrawable(asyncDrawable);
    }
}
