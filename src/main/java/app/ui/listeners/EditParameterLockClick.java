/*
 * Lock button of the edit parameter dialog: queues a write of 0 to the configuration lock
 * parameter on the current connection, then calls applyValue(true, 2000) and closes the dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.utils.App;

/**
 * Writes 0 to the configuration lock parameter, then applies the value.
 */
public final class EditParameterLockClick implements View.OnClickListener {
	private final EditParameterActivity activity;
	private final Dialog dialog;

	public EditParameterLockClick(EditParameterActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		EditParameterActivity activity = this.activity;
		Dialog dialog = this.dialog;
		// The lock parameter's id comes from the activity's definition file; the current
		// connection must be non-null here or the call throws.
		App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(
				new ParameterValue(
						activity.definitionFile.getConfigLock().getUniqueID(), 0
				)
		));

		activity.applyValue(true, 2000);

		dialog.dismiss();
	}
}
