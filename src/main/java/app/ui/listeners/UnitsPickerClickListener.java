/*
 * Opens a list picker for the pressure unit, offering bar and psi, with the current setting
 * preselected.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.ListPickerActivity;

import app.util.AppHelper;

public final class UnitsPickerClickListener implements View.OnClickListener {

    public final AppSettingsActivity activity;

    public UnitsPickerClickListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The order of this array fixes the indices: 0 is bar and 1 is psi.
        String[] units = {activity.getString(R.string.unit_bar), activity.getString(R.string.unit_psi)};
        // Example: when the bar setting is true the index is 0, so bar is checked; otherwise psi
        // at index 1 is checked.
        int selected = !AppHelper.getLanguageSetting(activity).bar ? 1 : 0;
        activity.openListPicker(new ListPickerActivity.PickerConfiguration(activity.getString(R.string.app_settings_units_pressure),
                activity.getString(R.string.general_toolbar_done), units, true, selected), 3);
    }
}
