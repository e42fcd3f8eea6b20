/*
 * Single-method callback for reacting when the camera is clicked.
 */
package com.zalvonex.zalvonex.cameraPreview;

public interface CameraListener {
    void onCameraClicked();
}
