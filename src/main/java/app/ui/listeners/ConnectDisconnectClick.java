/*
 * Click handler on the connect screen's download dialog that cancels the connect in progress,
 * closes the dialog and resets the activity's passcode state.
 */
package app.ui.listeners;

import android.view.View;

import app.bluetooth.connection.BleConnectionManager;
import com.obronex.casecontroller.activities.ConnectActivity;

public final class ConnectDisconnectClick implements View.OnClickListener {
	private final ConnectActivity activity;

	public ConnectDisconnectClick(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ConnectActivity activity = this.activity;
		((BleConnectionManager) activity.connectionManager).cancelConnect();
		activity.downloadDialog.dismiss();
		activity.resetPasscodeState();
	}
}
