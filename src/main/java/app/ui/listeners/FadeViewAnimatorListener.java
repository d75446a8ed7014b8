package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets the view's alpha to the animation fraction and hides the view when the fraction reaches
 * zero.
 */
public final class FadeViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public FadeViewAnimatorListener(View view) {
        this.view=view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float animatedFraction = animation.getAnimatedFraction();
        view.setAlpha(animatedFraction);
        if (animatedFraction == 0.0F) {
            // 8 is GONE, so a view faded out to 0 stops taking up layout space.
            view.setVisibility(8);
        }
    }
}
