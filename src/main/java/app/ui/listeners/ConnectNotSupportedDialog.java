/*
 * Shows the not supported dialog on the connect screen, closing a download dialog that is still
 * showing, and when a message is given shows a second error dialog with that text.
 */
package app.ui.listeners;

import android.app.Dialog;

import app.util.AppHelper;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

public final class ConnectNotSupportedDialog implements Runnable {
	private final ConnectActivity activity;
	private final String message;

	public ConnectNotSupportedDialog(ConnectActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		ConnectActivity activity = this.activity;
		String message = this.message;
		activity.notSupportedDialog = AppHelper.createMessageDialog(activity, activity.getString(R.string.dialogs_not_supported_title), activity.getString(R.string.dialogs_not_supported_message), activity.getString(R.string.dialogs_not_supported_negative_button));

		if (activity.downloadDialog != null && activity.downloadDialog.isShowing()) {
			activity.downloadDialog.dismiss();
		}

		activity.notSupportedDialog.findViewById(R.id.positive_button).setOnClickListener(new ConnectCancelListener(activity));
		// Showing a dialog for a finishing activity can fail with a bad window token, so neither
		// dialog is shown then, though the first is still kept in the field.
		if (!activity.isFinishing()) {
			activity.notSupportedDialog.show();

			if (message != null) {
				// Shown after the first dialog so it lies on top; its button only dismisses this
				// dialog.
				Dialog d = AppHelper.createMessageDialog(activity, "Error", message, activity.getString(R.string.dialogs_not_supported_negative_button));
				d.findViewById(R.id.positive_button).setOnClickListener(new DialogDismissClick(d));
				d.show();
			}
		}
	}
}
