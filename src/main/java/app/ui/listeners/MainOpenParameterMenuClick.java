/*
 * Opens the parameter menu screen with the activity's slide transition, logging the menu tap
 * first; without a current connection the click neither logs nor navigates.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.activities.ParameterMenuActivity;
import com.obronex.casecontroller.utils.App;

public final class MainOpenParameterMenuClick implements View.OnClickListener {
	private final MainActivity activity;

	public MainOpenParameterMenuClick(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity activity = this.activity;
		if (App.getCurrentConnection() != null) {
			AnalyticsLogger.logEvent(LogCategory.MENU, "Open Parameter menu", null);
			activity.startActivityWithSlide(new Intent(activity, ParameterMenuActivity.class));
		}
	}
}
