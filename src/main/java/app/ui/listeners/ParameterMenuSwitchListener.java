/*
 * Sets the parameter menu's readout mode from the switch side, right meaning readout on and left
 * meaning off, then rebuilds the item list so the menu shows the new mode.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.ParameterMenuActivity;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

public final class ParameterMenuSwitchListener implements HorizontalSwitchButton.StateListener {
	private final ParameterMenuActivity activity;

	public ParameterMenuSwitchListener(ParameterMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSwitchSide(HorizontalSwitchButton.SwitchSide state) {
		ParameterMenuActivity activity = this.activity;
		activity.readoutMode = state.equals(HorizontalSwitchButton.SwitchSide.RIGHT);
		activity.rebuildItemList();
	}
}
