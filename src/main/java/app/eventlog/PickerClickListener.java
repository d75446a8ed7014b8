package app.eventlog;

import android.view.View;

/**
 * Confirms the pressure unit page. The picker index itself is stored as the unit, then the next
 * page opens.
 */
public final class PickerClickListener implements View.OnClickListener {
    public final IntroPagerAdapter controller;

    @Override
    public final void onClick(View view) {
        IntroPagerAdapter introPagerAdapter = this.controller;
        introPagerAdapter.pressureUnit = introPagerAdapter.pressurePicker.getSelectedPosition();
        introPagerAdapter.nextPage();
    }

    public PickerClickListener(IntroPagerAdapter introPagerAdapter) {
        this.controller = introPagerAdapter;
    }
}
