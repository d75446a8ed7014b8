/*
 * Confirms the temperature picker by storing its selected position as temperatureUnit and moving
 * the pager to the next page.
 */
package app.eventlog;

import android.view.View;

public final class TemperaturePickerClickListener implements View.OnClickListener {
    public final IntroPagerAdapter introPagerAdapter;

    @Override
    public final void onClick(View view) {
        introPagerAdapter.temperatureUnit = introPagerAdapter.temperaturePicker.getSelectedPosition();
        introPagerAdapter.nextPage();
    }

    public TemperaturePickerClickListener(IntroPagerAdapter introPagerAdapter) {
        this.introPagerAdapter = introPagerAdapter;
    }
}
