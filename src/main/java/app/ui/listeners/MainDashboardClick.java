/*
 * Click handler that switches the main activity to its dashboard screen.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

public final class MainDashboardClick implements View.OnClickListener {
	private final MainActivity activity;

	public MainDashboardClick(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.switchScreen(MainActivity.Screen.DASHBOARD);
	}
}
