package com.zalvonex.zalvonex.utils;

import android.graphics.Bitmap;

/**
 * A picture shown by PictureListAdapter: its bitmap and whether it is selected.
 */
public class PicItem {
    private Bitmap bitmap;
    private boolean selected;

    public PicItem(Bitmap bitmap, boolean selected) {
        this.bitmap = bitmap;
        this.selected = selected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean getSelected() {
        return selected;
    }
}
