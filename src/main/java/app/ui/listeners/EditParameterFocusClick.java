package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;

/**
 * Dismisses the dialog and moves the focus back to the parameter value field.
 */
public final class EditParameterFocusClick implements View.OnClickListener {
	private final EditParameterActivity activity;
	private final Dialog dialog;

	public EditParameterFocusClick(EditParameterActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();

		// Clearing focus first makes requestFocus register as a fresh focus change even if the
		// field already held focus.
		View valueField = activity.findViewById(R.id.parameter_value);
		if (valueField != null) {
			valueField.clearFocus();
			valueField.requestFocus();

			// Posted so the keyboard shows after the dialog dismissal and the focus change have been
			// handled; if the value field is absent, nothing is refocused and no keyboard is shown.
			valueField.post(new EditParameterRefreshRunnable(activity));
		}
	}
}
