/*
 * Records a Sceneform SceneView to an MP4 file by mirroring the view's rendering onto a
 * MediaRecorder input surface. Before the first onToggleRecord, callers set the scene view and
 * either setVideoQuality or setVideoSize plus setVideoCodec, because starting reads sceneView,
 * videoSize and videoCodec. onToggleRecord starts or stops according to recordingVideoFlag, which
 * turns true only after the recorder has started and mirroring has begun. One MediaRecorder is
 * reused and reset after each stop or failed setup.
 */
package com.zalvonex.zalvonex.measure;

import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.ar.sceneform.SceneView;

import java.io.File;
import java.io.IOException;

/**
 * Handles capturing a Video recording from a Sceneform view.
 */
public class VideoRecorder {
    /**
     * 2,000,000 bits per second is about 250 KB of video each second; setVideoQuality replaces it
     * with the profile's rate.
     */
    private static final int DEFAULT_BITRATE = 2000000;
    private static final int DEFAULT_FRAMERATE = 20;

    private static final String TAG = "VideoRecorder";

    private File videoDirectory;
    private String videoBaseName;
    private MediaRecorder mediaRecorder;
    private Surface encoderSurface;

    private boolean recordingVideoFlag;

    private SceneView sceneView;

    private Size videoSize;
    private int videoCodec;

    /**
     * Set at each start attempt, so it names the newest file even when that start failed.
     */
    private File videoPath;
    private int bitRate = DEFAULT_BITRATE;
    private int frameRate = DEFAULT_FRAMERATE;

    public File getVideoPath() {
        return videoPath;
    }
    public void setBitRate(int b) { bitRate = b; }
    public void setFrameRate(int f) { frameRate = f; }

    public VideoRecorder() {
        recordingVideoFlag = false;
    }

    /**
     * Sceneview from Sceneform to capture.
     */
    public void setSceneView(SceneView sceneView) {
        this.sceneView = sceneView;
    }

    /** Toggles the state of recording. */
    public boolean onToggleRecord(File videoDirectory) {
        if (recordingVideoFlag) {
            stopRecordingVideo();
        } else {
            startRecordingVideo(videoDirectory);
        }
        // Returns the state after the toggle, which stays false when a start failed.
        return recordingVideoFlag;
    }

    private void startRecordingVideo(File videoDirectory) {
        // Created on first start and kept, since stop and failed setup only reset it.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        try {
            this.videoDirectory = videoDirectory;
            buildFilename();
            setUpMediaRecorder();
        } catch (IOException e) {
            Log.e(TAG, "Exception setting up recorder", e);
            // Back to the initial state, so the next start can configure it again.
            mediaRecorder.reset();
            return;
        }

        // The input surface is fetched after prepare and start have succeeded, as MediaRecorder
        // requires for a surface source.
        encoderSurface = mediaRecorder.getSurface();
        // Mirrors the view into the rectangle from 0,0 to the full video size, so the frame fills
        // the encoded picture.
        sceneView.startMirroringToSurface(
                encoderSurface, 0, 0, videoSize.getWidth(), videoSize.getHeight());
        recordingVideoFlag = true;
    }

    private void buildFilename() {
        // No code here sets videoBaseName, so files use the base "Sample".
        if (videoBaseName == null || videoBaseName.isEmpty()) {
            videoBaseName = "Sample";
        }
        // Example: at 1000 ms since the epoch the name is Sample3e8.mp4, because the time is
        // written in hex.
        videoPath =
                new File(
                        videoDirectory, videoBaseName + Long.toHexString(System.currentTimeMillis()) + ".mp4");
    }

    private void stopRecordingVideo() {
        // The flag drops first, so isRecording reads false while the stop runs.
        recordingVideoFlag = false;

        // Stop recording
        if (encoderSurface != null) {
            // Mirroring ends before the recorder stops, and the surface is dropped so the next
            // start fetches a new one.
            sceneView.stopMirroringToSurface(encoderSurface);
            encoderSurface = null;
        }

        mediaRecorder.stop();
        // reset returns the recorder to its initial state, ready for the full setup sequence on
        // the next start.
        mediaRecorder.reset();
    }

    /**
     * MediaRecorder requires this order: source, then format, then output and encoder settings,
     * then prepare. A failed start is logged and thrown as an IOException, so nothing is recorded.
     */
    private void setUpMediaRecorder() throws IOException {
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath.getAbsolutePath());
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(videoCodec);
        // An IOException from prepare goes up to startRecordingVideo, which resets the recorder.
        mediaRecorder.prepare();

        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Exception starting capture: " + e.getMessage(), e);
            throw new IOException(e);
        }
    }

    public void setVideoSize(int w, int h) {
        videoSize = new Size(w, h);
    }

    /**
     * Tried in order; the first level the device has wins.
     */
    private static final int[] FALLBACK_QUALITY_LEVELS = new int[] {
            CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_2160P,
            CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P
    };

    /**
     * Uses the requested quality if the device has it, else the first available fallback.
     * Landscape keeps the profile's width by height; any other orientation swaps them, so
     * 1920x1080 becomes 1080x1920. Codec, bit rate and frame rate from the profile replace earlier
     * setter values.
     */
    public void setVideoQuality(int quality, int orientation) {
        CamcorderProfile camcorderProfile = null;
        if (CamcorderProfile.hasProfile(quality)) {
            camcorderProfile = CamcorderProfile.get(quality);
        }
        if (camcorderProfile == null) {
            // Select a quality that is available on this device.
            for (int qualityLevel : FALLBACK_QUALITY_LEVELS) {
                if (CamcorderProfile.hasProfile(qualityLevel)) {
                    camcorderProfile = CamcorderProfile.get(qualityLevel);
                    break;
                }
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        } else {
            setVideoSize(camcorderProfile.videoFrameHeight, camcorderProfile.videoFrameWidth);
        }
        setVideoCodec(camcorderProfile.videoCodec);
        setBitRate(camcorderProfile.videoBitRate);
        setFrameRate(camcorderProfile.videoFrameRate);
    }
    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec;
    }
    public boolean isRecording() {return recordingVideoFlag;}
}
