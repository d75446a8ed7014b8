/*
 * Opens a list picker for the temperature unit, with request code 2. Celsius is at index 0 and
 * Fahrenheit at index 1.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.ListPickerActivity;

import app.util.AppHelper;

public final class TemperatureUnitClickListener implements View.OnClickListener {
    public final AppSettingsActivity activity;

    public TemperatureUnitClickListener(AppSettingsActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        String[] units = {activity.getString(R.string.unit_celcius), activity.getString(R.string.unit_farenheit)};
        // Index 1 is preselected when the language setting's celsius flag is false, and 0
        // otherwise, so this order must match the units array.
        int selectedIndex = !AppHelper.getLanguageSetting(activity).celsius ? 1 : 0;
        activity.openListPicker(new ListPickerActivity.PickerConfiguration(activity.getString(R.string.app_settings_units_temperature),
                activity.getString(R.string.general_toolbar_done), units, true, selectedIndex), 2);
    }
}
