/*
 * Opens the language list picker from app settings with the entry matching the current locale
 * preselected.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.ListPickerActivity;

public final class AppSettingsLanguagePickerClick implements View.OnClickListener {
	private final AppSettingsActivity activity;

	public AppSettingsLanguagePickerClick(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppSettingsActivity activity = this.activity;
		int languageIndex = -1;
		// Loops over every name, so with duplicates the last match wins; -1 means no entry matched
		// the current locale name.
		for (int i = 0; i < AppSettingsActivity.languageDisplayNames.length; i++) {
			activity.getLocale().getDisplayName(activity.getLocale());

			// The locale's name is rendered in that same locale, so an entry only matches if the
			// names array holds the exact text, including any country part; a German locale, for
			// instance, must be matched by its German name.
			if (AppSettingsActivity.languageDisplayNames[i].equals(activity.getLocale().getDisplayName(activity.getLocale()))) {
				languageIndex = i;
			}
		}


		activity.openListPicker(new ListPickerActivity.PickerConfiguration(
						activity.getString(R.string.app_settings_language),
						activity.getString(R.string.general_toolbar_done),
						AppSettingsActivity.languageDisplayNames, true,
						languageIndex
				),
				1);
	}
}
