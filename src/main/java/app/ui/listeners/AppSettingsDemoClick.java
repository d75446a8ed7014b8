/*
 * Click handler that starts a new background thread running AppSettingsDemoStart on every click,
 * so the click itself returns at once.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.AppSettingsActivity;

public final class AppSettingsDemoClick implements View.OnClickListener {
	private final AppSettingsActivity activity;

	public AppSettingsDemoClick(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppSettingsActivity activity = this.activity;
		new Thread(new AppSettingsDemoStart(activity)).start();
	}
}
