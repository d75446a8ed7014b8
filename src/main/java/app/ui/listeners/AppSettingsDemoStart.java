/*
 * Switches the app into demo mode off the UI thread: logs the tap, turns analytics off, makes a
 * demo connection the current connection, and closes the settings screen with an OK result.
 */
package app.ui.listeners;

import android.app.Activity;
import android.os.Looper;

import app.analytics.LogCategory;
import app.cache.request.DemoConnection;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.utils.App;

public final class AppSettingsDemoStart implements Runnable {
	private final AppSettingsActivity activity;

	public AppSettingsDemoStart(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		AppSettingsActivity activity = this.activity;
		// Gives this new thread a Looper; Looper.prepare throws if called twice on one thread, and
		// the fresh thread per click avoids that.
		Looper.prepare();
		AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Tap Start Demo", null);
		AnalyticsLogger.enabled = false;
		App.setCurrentConnection(new DemoConnection(activity));

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
