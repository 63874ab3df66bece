/*
 * Logs each animated value and then sets it as the flash view's alpha; the animator must produce
 * Float values, or the casts fail.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class ScreenFlashListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScreenFlashView target;

    public ScreenFlashListener(ScreenFlashView target) {
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        Logger.log("ScreenFlashView", "animateToFullOpacity: value = " + ((Float) animator.getAnimatedValue()).floatValue());
        target.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
    }
}
