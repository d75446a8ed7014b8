/*
 * Builds the re-enter passcode confirm dialog for the connect screen, wires its two buttons and
 * shows it; the dialog is stored in connectionErrorDialog so the activity can reach it later.
 */
package app.ui.listeners;

import app.util.AppHelper;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;
import app.casecontroller.Connection;

public final class ConnectReenterPasscodeDialog implements Runnable {
	private final ConnectActivity activity;
	private final Connection connection;

	public ConnectReenterPasscodeDialog(ConnectActivity activity, Connection connection) {
		this.activity = activity;
		this.connection = connection;
	}

	@Override
	public final void run() {
		activity.connectionErrorDialog = AppHelper.createConfirmDialog(
				activity, R.string.dialogs_reenter_passcode_title, R.string.dialogs_reenter_passcode_message,
				R.string.dialogs_reenter_passcode_negative_button, R.string.dialogs_reenter_passcode_positive_button
		);

		// Positive button goes on with the session and the access it has; negative button drops it
		// and takes the passcode again.
		activity.connectionErrorDialog.findViewById(R.id.positive_button).setOnClickListener(new DeviceSelectListener(activity, connection));
		activity.connectionErrorDialog.findViewById(R.id.negative_button).setOnClickListener(new PasscodeResetListener(activity));

		// A finishing activity has no usable window, so the dialog is then built and wired but
		// never shown.
		if (!activity.isFinishing()) {
			activity.connectionErrorDialog.show();
		}
	}
}
