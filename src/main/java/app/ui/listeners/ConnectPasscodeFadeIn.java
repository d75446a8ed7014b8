/*
 * Makes the given view visible and fades its alpha up to 1 over the platform's short animation
 * time, with ConnectFadeAnimatorListener applying each frame to the view and the passcode overlay.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

public final class ConnectPasscodeFadeIn implements Runnable {
	private final ConnectActivity activity;
	private final View view;

	public ConnectPasscodeFadeIn(ConnectActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		ConnectActivity activity = this.activity;
		final View view = this.view;
		final View passcodeOverlay = activity.findViewById(R.id.passcode_overlay);
		view.setVisibility(View.VISIBLE);

		// Starting from the current alpha rather than 0 keeps a partly faded view from jumping
		// back.
		final ValueAnimator animator = ValueAnimator.ofFloat(view.getAlpha(), 1f);
		animator.addUpdateListener(new ConnectFadeAnimatorListener(view, passcodeOverlay));


		animator.setDuration(activity.getResources().getInteger(
				android.R.integer.config_shortAnimTime));
		animator.start();
	}
}
