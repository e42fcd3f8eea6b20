/*
 * Animates a view's height by rewriting its layout params on every frame, either growing it from
 * zero to a target height or shrinking it from the target to zero.
 */
package com.zalvonex.zalvonex.layout;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnim extends Animation {
    private final int targetHeight;
    private final View view;
    private final boolean down;

    public DropDownAnim(View view, int targetHeight, boolean down) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.down = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Log.e("transformation", "apply transformation");
        // Height scales linearly with interpolated time and is truncated to an int. For a target
        // of 200 at time 0.25, this gives 50 when growing and 150 when shrinking.
        int newHeight = (int) (down ? targetHeight * interpolatedTime : targetHeight * (1 - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        Log.e("transformation", "initialize");
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that the view's bounds change while the animation
        // runs.
        return true;
    }
}
