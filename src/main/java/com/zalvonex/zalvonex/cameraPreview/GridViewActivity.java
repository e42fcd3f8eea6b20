package com.zalvonex.zalvonex.cameraPreview;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Every photo taken by CameraPreview, as a file and as a file Uri. Nothing starts this class as a
 * screen, so it only holds the two lists.
 */
public class GridViewActivity {
    public static ArrayList<File> filesList = new ArrayList<>();
    public static ArrayList<Uri> uriList = new ArrayList<>();
}
