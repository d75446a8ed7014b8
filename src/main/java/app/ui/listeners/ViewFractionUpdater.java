/*
 * On each animation frame, posts a ViewAlphaRunnable carrying the current animated fraction to the
 * view's queue, so the change runs on the view's UI thread.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewFractionUpdater implements ValueAnimator.AnimatorUpdateListener {
	private final View view;

	public ViewFractionUpdater(View view) {
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		View view = this.view;
		view.post(new ViewAlphaRunnable(view, animation.getAnimatedFraction()));
	}
}
