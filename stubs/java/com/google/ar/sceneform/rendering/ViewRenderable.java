// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ViewRenderable: an Android view shown
// in the scene. build() inflates the layout on the main thread and completes its future there.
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
    private final ViewSizer sizer;
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;

    private ViewRenderable(Builder b, View view) {
        super(null);
        this.view = view;
        this.sizer = b.sizer;
        this.horizontalAlignment = b.horizontalAlignment;
        this.verticalAlignment = b.verticalAlignment;
    }

    public View getView() {
        return view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum VerticalAlignment { BOTTOM, CENTER, TOP }

    public static class Builder {
        private Context context;
        private int layoutResId;
        private ViewSizer sizer = new DpToMetersViewSizer(250);
        private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

        public Builder setView(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setSizer(ViewSizer sizer) {
            this.sizer = sizer;
            return this;
        }

        public Builder setHorizontalAlignment(HorizontalAlignment alignment) {
            horizontalAlignment = alignment;
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            verticalAlignment = alignment;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> future = new CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    View view = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
                    future.complete(new ViewRenderable(this, view));
                } catch (RuntimeException e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }
    }
}
