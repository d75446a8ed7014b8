package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets the view's alpha to the animated value and hides the view when the value reaches zero.
 */
public final class FadeViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public FadeViewAnimatorListener(View view) {
        this.view=view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (Float) animation.getAnimatedValue();
        view.setAlpha(animatedValue);
        if (animatedValue == 0.0F) {
            // A view faded out to 0 stops taking up layout space.
            view.setVisibility(View.GONE);
        }
    }
}
