// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ViewRenderable: an Android view shown
// in the scene. build() inflates the layout on the main thread and completes its future there.
// Nothing is drawn, so the sizer and alignments the builder is given are not kept.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    private final View view;

    private ViewRenderable(View view) {
        super(null);
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum VerticalAlignment { BOTTOM, CENTER }

    public static class Builder {
        private Context context;
        private int layoutResId;

        public Builder setView(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setSizer(ViewSizer sizer) {
            return this;
        }

        public Builder setHorizontalAlignment(HorizontalAlignment alignment) {
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    View view = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
                    future.complete(new ViewRenderable(view));
                } catch (RuntimeException e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }
    }
}
