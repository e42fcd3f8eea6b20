/*
 * Loads the shared Sceneform materials and the dp-to-pixel scale, then exposes them through static
 * fields. Call load and wait for onFinished before reading the material fields, which stay null
 * until then. Each of the five material futures stores its result and then bumps a shared counter
 * that reports percentage progress.
 */
package com.zalvonex.zalvonex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.MaterialFactory;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Static class for loading assets or other async resources.
 */
public final class AsyncResources {
    public static Material mYellowMaterial;
    public static Material mWhiteMaterial;
    public static Material mWallMaterial;
    public static Material mTransparentMaterial;
    public static Material mSelectedPrintMaterial;

    public static float scale_dp2px;
    public static Box nullCollisionShape = new Box(Vector3.zero());
    
    private static int progress;
    /**
     * Must equal the number of material futures in load so that the last completion reports 100.
     */
    private static int totalProgress = 5;

    public static int dp2px(float dp) {
        // The cast truncates toward zero, so with a scale of 2.0, 10.4 dp becomes 20 px; before
        // load sets the scale it is 0 and every result is 0.
        return (int) (dp * scale_dp2px);
    }

    public static final void load(Context context, LoadCallback cb) {
        progress = 0;
        // The third completion reports 3 * 100 / 5 = 60.
        Consumer<Void> increment = (v) -> cb.onProgress(++progress * 100 / totalProgress);

        // Horizontal dpi over the 160 dpi baseline, so an xdpi of 320 gives a scale of 2.0.
        AsyncResources.scale_dp2px = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        // onFinished runs only after all five materials are stored; if any future fails, allOf
        // completes exceptionally and onFinished is not called.
        CompletableFuture.allOf(
                MaterialFactory.makeOpaqueWithColor(context, new Color(1f, 1f, 0f, 1f))
                        .thenAccept(material -> AsyncResources.mYellowMaterial = material)
                        .thenAccept(increment),
                MaterialFactory.makeOpaqueWithColor(context, new Color(1f, 1f, 1f, 1f))
                        .thenAccept(material -> AsyncResources.mWhiteMaterial = material)
                        .thenAccept(increment),
                MaterialFactory.makeTransparentWithColor(context, new Color(0.8117647f, 0.3529412f, 0.1764706f, 0.3f))
                        .thenAccept(material -> AsyncResources.mWallMaterial = material)
                        .thenAccept(increment),
                MaterialFactory.makeTransparentWithColor(context, new Color(0f, 0f, 0f, 0f))
                        .thenAccept(material -> AsyncResources.mTransparentMaterial = material)
                        .thenAccept(increment),
                MaterialFactory.makeTransparentWithColor(context, new Color(1f, 1f, 0f, 0.8f))
                        .thenAccept(material -> AsyncResources.mSelectedPrintMaterial = material)
                        .thenAccept(increment)
        ).thenAccept((v) -> cb.onFinished());
    }

    public static interface LoadCallback {
        public void onProgress(int progress);
        public void onFinished();
    }
}
