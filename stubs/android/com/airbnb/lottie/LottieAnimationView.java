/*
 * Stand-in for Lottie's animation view (a renderer is not rebuilt; Lottie needs androidx): an
 * ImageView whose animation is a timer of fixed length. a() plays it, honouring setRepeatCount,
 * d() cancels it, a(listener) adds a listener. The animation file is kept but not drawn.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private static final long DURATION = 1000;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        animator.start();
    }

    public void d() {
        animator.cancel();
    }

    public void a(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setAnimation(String assetName) {
    }

    public void setImageAssetsFolder(String folder) {
    }
}
