package com.zalvonex.zalvonex.cameraPreview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the live picture of one camera. It opens the back camera when made; switchCamera moves
 * between the back and the front one. The camera is released when the surface goes away and
 * opened again when it comes back.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Preview";

    public Camera camera;
    private int facing;
    private boolean surfaceReady = false;
    private Camera.Size mPreviewSize;
    private Camera.Parameters mParameters;

    public Preview(Context context) {
        super(context);
        getHolder().addCallback(this);
        openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public Camera.Size getmPreviewSize() {
        return mPreviewSize;
    }

    public Camera.Parameters getmParameters() {
        return mParameters;
    }

    /**
     * Opens the other camera and shows its picture. With a single camera nothing changes.
     */
    public void switchCamera() {
        int other = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (findCamera(other) < 0) {
            return;
        }
        closeCamera();
        openCamera(other);
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera == null) {
            openCamera(facing);
        }
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Opens the first camera facing that way (the first camera when there is none), with its
     * largest preview size, and turns the preview and the JPEG to the screen's rotation.
     */
    private void openCamera(int facing) {
        int id = Math.max(findCamera(facing), 0);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        this.facing = info.facing;
        camera = Camera.open(id);
        mParameters = camera.getParameters();
        mPreviewSize = null;
        for (Camera.Size size : mParameters.getSupportedPreviewSizes()) {
            if (mPreviewSize == null || size.width * size.height > mPreviewSize.width * mPreviewSize.height) {
                mPreviewSize = size;
            }
        }
        mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 90 * windowManager.getDefaultDisplay().getRotation();
        int rotation;
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            // Compensates the mirroring of the front camera.
            displayOrientation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
            displayOrientation = rotation;
        }
        mParameters.setRotation(rotation);
        camera.setParameters(mParameters);
        camera.setDisplayOrientation(displayOrientation);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Error starting preview", e);
        }
    }

    private void closeCamera() {
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
