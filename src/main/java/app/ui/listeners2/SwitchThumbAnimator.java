/*
 * Animator update callback that moves a HorizontalSwitchButton's selection indicator, applying
 * each animated value as its horizontal translation.
 */
package app.ui.listeners2;

import android.animation.ValueAnimator;

import com.obronex.casecontroller.views.HorizontalSwitchButton;

public final class SwitchThumbAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final HorizontalSwitchButton switchButton;

    public SwitchThumbAnimator(HorizontalSwitchButton horizontalSwitchButton) {
        this.switchButton = horizontalSwitchButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; an integer animator would make this cast fail.
        this.switchButton.selectionIndicator.setTranslationX((Float) valueAnimator.getAnimatedValue());
    }
}
