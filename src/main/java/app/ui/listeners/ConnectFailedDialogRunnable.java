/*
 * Runnable that reports a failed connection. It builds the message text, creates the failed dialog
 * on first use and later reuses it, changing only its subtitle. If the activity is not finishing
 * and neither this dialog nor the not-supported dialog is showing, it closes the connecting dialog
 * and cancels the BLE connect attempt. It shows the failure only when the passcode overlay is not
 * fully opaque.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import app.bluetooth.connection.BleConnectionManager;
import app.util.AppHelper;

/**
 * Show failed connection dialog.
 */
public final class ConnectFailedDialogRunnable implements Runnable {
    public final ConnectActivity activity;
    public final String message;

    public ConnectFailedDialogRunnable(ConnectActivity actActivity, String actMessage) {
        activity = actActivity;
        message = actMessage;
    }

    @Override
    public void run() {
        // %1 in the resource text is replaced by the message, or by N/A when the message is null;
        // e.g. a null message puts the literal N/A into the text.
        final String messageText = activity.getString(R.string.dialogs_connecting_failed_message).replace("%1",
                (message == null) ? "N/A" : message);
        // Lazily initialize dialog
        if (activity.failedDialog == null) {
            activity.failedDialog = AppHelper.createConfirmDialog(activity, activity.getString(R.string.dialogs_connecting_failed_title), messageText, null,
                    activity.getString(R.string.dialogs_connecting_failed_positive_button));
            // The retry listener is attached only when the dialog is created, so reused dialogs
            // keep the listener they were given then.
            activity.failedDialog.findViewById(R.id.positive_button).setOnClickListener(new BluetoothConnectListener(activity));
        } else {
            ((TextView) activity.failedDialog.findViewById(R.id.subtitle)).setText(messageText);
        }
        // Only show when neither this dialog nor the not-supported dialog is already showing.
        if (!activity.isFinishing() && !activity.failedDialog.isShowing() && !activity.notSupportedDialog.isShowing()) {
            // Hide the connecting dialog if it is still showing.
            if (activity.downloadDialog != null && activity.downloadDialog.isShowing()) {
                activity.downloadDialog.dismiss();
            }
            ((BleConnectionManager) activity.connectionManager).cancelConnect();
            // Only show this dialog if not prompting for passcode.
            if (activity.findViewById(R.id.passcode_overlay).getAlpha() != 1.0f) {
                activity.failedDialog.show();
            }
        }
    }
}
