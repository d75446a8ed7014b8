/*
 * Animator update callback that slides a CharcoalSwitch's dot by writing each animated value into
 * the dot's left margin.
 */
package app.ui.listeners2;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.obronex.casecontroller.views.CharcoalSwitch;

public final class CharcoalThumbAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final CharcoalSwitch switchView;
    public final RelativeLayout.LayoutParams thumbParams;

    public CharcoalThumbAnimator(CharcoalSwitch charcoalSwitch, RelativeLayout.LayoutParams layoutParams) {
        this.switchView = charcoalSwitch;
        this.thumbParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast fails. Setting the params again
        // each frame requests the new layout.
        this.thumbParams.leftMargin = (Integer) valueAnimator.getAnimatedValue();
        this.switchView.dotView.setLayoutParams(this.thumbParams);
    }
}
