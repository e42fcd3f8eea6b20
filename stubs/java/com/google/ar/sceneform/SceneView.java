// Stand-in for Sceneform's com.google.ar.sceneform.SceneView: holds the Scene and, while resumed,
// runs its frames on the main looper (about 60 a second). The renderer is not rebuilt: nothing is
// drawn, on screen or into a mirrored surface.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

public class SceneView extends View {
    private static final long FRAME_MILLIS = 16;
    private final Scene scene = new Scene();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastFrameMillis = -1;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float delta = lastFrameMillis < 0 ? 0f : (now - lastFrameMillis) / 1000f;
            lastFrameMillis = now;
            onFrame(new FrameTime(delta));
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
        handler.removeCallbacks(frame);
        lastFrameMillis = -1;
        handler.post(frame);
    }

    public void pause() {
        handler.removeCallbacks(frame);
    }

    void onFrame(FrameTime frameTime) {
        scene.dispatchUpdate(frameTime);
    }

    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
    }

    public void stopMirroringToSurface(Surface surface) {
    }
}
