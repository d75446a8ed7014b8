/*
 * Confirms the pressure picker by storing its selected position as pressureUnit and moving the
 * pager to the next page.
 */
package app.eventlog;

import android.view.View;

public final class PressurePickerClickListener implements View.OnClickListener {
    public final IntroPagerAdapter introPagerAdapter;

    @Override
    public final void onClick(View view) {
        introPagerAdapter.pressureUnit = introPagerAdapter.pressurePicker.getSelectedPosition();
        introPagerAdapter.nextPage();
    }

    public PressurePickerClickListener(IntroPagerAdapter introPagerAdapter) {
        this.introPagerAdapter = introPagerAdapter;
    }
}
