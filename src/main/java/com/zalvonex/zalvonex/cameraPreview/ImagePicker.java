package com.zalvonex.zalvonex.cameraPreview;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the image files that CameraPreview writes: "type_yyyyMMdd_HHmmss.jpg" in the given
 * folder, with a running number added when that name is taken.
 */
public class ImagePicker {
    private static ImagePicker instance;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance(Context context) {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Returns a file in dir that does not exist yet. The file itself is not created.
     */
    public File createFile(String dir, String type) {
        File folder = new File(dir);
        String name = type + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }
}
