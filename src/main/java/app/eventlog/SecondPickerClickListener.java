package app.eventlog;

import android.view.View;

/**
 * Confirms the temperature unit page. The picker index is stored as the unit, then the next page
 * opens.
 */
public final class SecondPickerClickListener implements View.OnClickListener {
    public final IntroPagerAdapter controller;

    @Override
    public final void onClick(View view) {
        IntroPagerAdapter introPagerAdapter = this.controller;
        introPagerAdapter.temperatureUnit = introPagerAdapter.temperaturePicker.getSelectedPosition();
        introPagerAdapter.nextPage();
    }

    public SecondPickerClickListener(IntroPagerAdapter introPagerAdapter) {
        this.controller = introPagerAdapter;
    }
}
