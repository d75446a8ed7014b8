/*
 * Cancel button of the edit parameter dialog: dismisses the dialog, then calls applyValue(false,
 * 0), where the lock click passes true and 2000 instead.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.EditParameterActivity;

/**
 * Cancel out of the dialog.
 */
public final class EditParameterCancelClick implements View.OnClickListener {
	private final EditParameterActivity activity;
	private final Dialog dialog;

	public EditParameterCancelClick(EditParameterActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		EditParameterActivity activity = this.activity;
		Dialog dialog = this.dialog;
		dialog.dismiss();
		activity.applyValue(false, 0);
	}
}
