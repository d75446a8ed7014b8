/*
 * Handles a toggle on an input or output channel screen. It takes the channel's override variable
 * index, falling back to the calibrate index, and for enumerated parameters writes the toggle
 * state to that variable and reads the main switch back; for other parameters it opens the editor
 * on that variable. When neither index is set the toggle does nothing in either branch.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import app.casecontroller.ParameterId;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.activities.InputOutputChannelActivity;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.VirtualIODescription;
import com.obronex.casecontroller.utils.App;

import java.util.Date;

/**
 * Writes the override value for enumerated parameters, otherwise opens the parameter editor.
 */
public final class InputOutputSwitchListener implements CompoundButton.OnCheckedChangeListener {
	private final InputOutputChannelActivity activity;
	private final VirtualIODescription virtualIO;
	private final ParameterDescription parameter;

	public InputOutputSwitchListener(InputOutputChannelActivity activity, VirtualIODescription virtualIO, ParameterDescription parameter) {
		this.activity = activity;
		this.virtualIO = virtualIO;
		this.parameter = parameter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean _isChecked) {
		InputOutputChannelActivity activity = this.activity;
		VirtualIODescription virtualIO = this.virtualIO;
		ParameterDescription parameter = this.parameter;
		int override = virtualIO.getOverrideVarIdx();
		// -1 marks a missing index: override -1 with calibrate 7 gives 7, while both -1 leaves -1
		// and the change is ignored.
		if (override == -1) {
			override = virtualIO.getCalibrateVarIdx();
		}

		if (parameter.isEnumeratedValue()) {
			if (override != -1) {
				ParameterDescription vp = activity.caseController.definitionFile.getParameterDescriptionFromIdx(override);
				parameter.getUniqueID();

				// Checked writes 1 and unchecked writes 0 to the chosen variable, and the main
				// switch read is queued in the same call right after the write.
				App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(new ParameterValue(vp.getUniqueID(), _isChecked ? 1 : 0)), new ReadParameterValuesRequest(new ParameterId[]{ParameterId.MAIN_SWITCH}));

				// Updated only when a write was queued.
				activity.lastActivityTime = new Date();
			}
		} else if (override != -1) {
			// Non-enumerated parameters open the editor for the override variable, when there is
			// one.
			ParameterDescription varToEdit = activity.caseController.definitionFile.getParameterDescriptionFromIdx(override);
			Intent i = new Intent(activity, EditParameterActivity.class);
			i.putExtra("PARAMETER_ID", varToEdit.getUniqueID());
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
		}
	}
}
