/*
 * Opens the graph screen with the activity's slide transition, logging the menu tap first; without
 * a current connection the click neither logs nor navigates.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.activities.GraphActivity;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

public final class MainOpenGraphClick implements View.OnClickListener {
	private final MainActivity activity;

	public MainOpenGraphClick(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity activity = this.activity;
		if (App.getCurrentConnection() != null) {
			AnalyticsLogger.logEvent(LogCategory.MENU, "Open Graph", null);
			activity.startActivityWithSlide(new Intent(activity, GraphActivity.class));
		}
	}
}
