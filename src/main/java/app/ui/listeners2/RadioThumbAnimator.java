/*
 * Animator update callback that moves a HorizontalRadioButton's selection indicator, applying each
 * animated value as its horizontal translation.
 */
package app.ui.listeners2;

import android.animation.ValueAnimator;

import com.obronex.casecontroller.views.HorizontalRadioButton;

public final class RadioThumbAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final HorizontalRadioButton radioButton;

    public RadioThumbAnimator(HorizontalRadioButton horizontalRadioButton) {
        this.radioButton = horizontalRadioButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; an integer animator would make this cast fail.
        this.radioButton.selectionIndicator.setTranslationX((Float) valueAnimator.getAnimatedValue());
    }
}
