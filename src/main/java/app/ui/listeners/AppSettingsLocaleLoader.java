/*
 * Fills the settings screen's static language data. Each supported code becomes a display name in
 * the activity's locale, stored in languageDisplayNames and mapped back to its code in
 * languageCodesByName. The names are then sorted, and loadSettingsItems runs last, once both are
 * filled.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.AppSettingsActivity;

import app.tracking.SupportedLocales;

import java.util.Arrays;
import java.util.Locale;

public final class AppSettingsLocaleLoader implements Runnable {
    public final AppSettingsActivity activity;

    public AppSettingsLocaleLoader(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppSettingsActivity activity = this.activity;
        String[] supportedLocales = SupportedLocales.supportedLocales;
        AppSettingsActivity.languageDisplayNames = new String[supportedLocales.length];

        for (int i = 0; i < supportedLocales.length; i++) {
            String lang = supportedLocales[i];
            // Codes must have the form "de_AT", which gives Locale("de", "AT"); a code without "_"
            // throws ArrayIndexOutOfBoundsException.
            String[] langSplit = lang.split("_");
            Locale locale = new Locale(langSplit[0], langSplit[1]);
            AppSettingsActivity.languageDisplayNames[i] = locale.getDisplayName(activity.getLocale());
            AppSettingsActivity.languageCodesByName.put(AppSettingsActivity.languageDisplayNames[i], lang);
        }

        Arrays.sort(AppSettingsActivity.languageDisplayNames);

        activity.loadSettingsItems();
    }
}
