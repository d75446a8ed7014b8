/*
 * Cross-fades two views from a running animation: the incoming view's alpha follows the animated
 * value, and the outgoing view is hidden once that value reaches 1.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

public final class ConnectFadeAnimatorListener  implements ValueAnimator.AnimatorUpdateListener {
    public final View fadeInView;
    public final View fadeOutView;

    public ConnectFadeAnimatorListener(View fadeInView, View fadeOutView) {
        this.fadeInView = fadeInView;
        this.fadeOutView = fadeOutView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        View view = fadeInView;
        View view2 = fadeOutView;
        // The animator must produce Float values, for example from ValueAnimator.ofFloat, or this
        // cast fails; at 0.5 only the incoming view is half visible.
        float floatValue = (Float) animator.getAnimatedValue();
        view.setAlpha(floatValue);
        if (floatValue >= 1.0f) {
            view2.setAlpha(0.0f);
        }
    }
}
