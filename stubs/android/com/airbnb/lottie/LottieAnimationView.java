/*
 * Stand-in for Lottie's animation view (a renderer is not rebuilt; Lottie needs androidx): an
 * ImageView whose animation is a timer of fixed length. playAnimation() plays it, honouring
 * setRepeatCount, cancelAnimation() cancels it, addAnimatorListener adds a listener. Taken off
 * the window, it stops and tells its listeners of a cancel, never of an end. The animation file is
 * kept but not drawn.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class LottieAnimationView extends ImageView {
    /**
     * Every animation here lasts this fixed second, whereas Lottie takes the length from the
     * loaded composition.
     */
    private static final long DURATION = 1000;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!animator.isStarted() || animator.getListeners() == null) {
            animator.cancel();
            return;
        }
        // ValueAnimator.cancel() also tells of an end: the listeners are told of the cancel alone.
        ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>(animator.getListeners());
        animator.removeAllListeners();
        animator.cancel();
        for (Animator.AnimatorListener listener : listeners) {
            listener.onAnimationCancel(animator);
            animator.addListener(listener);
        }
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    /**
     * Empty here, so nothing is loaded or drawn; Lottie loads the named asset and renders it.
     */
    public void setAnimation(String assetName) {
    }

    /**
     * Empty here; Lottie reads the animation's images from this assets folder.
     */
    public void setImageAssetsFolder(String folder) {
    }
}
