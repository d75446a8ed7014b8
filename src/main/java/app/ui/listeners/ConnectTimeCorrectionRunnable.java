/*
 * Builds the time correction confirm dialog for the connect screen. The positive button gets
 * ConnectTimeSyncClickListener, which holds the activity, the dialog and the connection; the
 * negative button gets ConnectDismissClickListener.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import app.casecontroller.Connection;
import app.util.AppHelper;

public final class ConnectTimeCorrectionRunnable  implements Runnable  {
    public final ConnectActivity activity;
    public final Connection connection;


    public ConnectTimeCorrectionRunnable(ConnectActivity activity, Connection connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void run() {
        Dialog persistentInfoDialog = AppHelper.createConfirmDialog(activity, R.string.dialogs_time_correction_title, R.string.dialogs_time_correction_message, R.string.dialogs_time_correction_negative_button, R.string.dialogs_time_correction_positive_button);
        persistentInfoDialog.findViewById(R.id.positive_button).setOnClickListener(new ConnectTimeSyncClickListener(activity, persistentInfoDialog, connection));
        persistentInfoDialog.findViewById(R.id.negative_button).setOnClickListener(new ConnectDismissClickListener(activity, persistentInfoDialog));
        // The dialog is always built and wired, but it is shown only while the activity is not
        // finishing, since a finishing activity has no usable window for a new dialog.
        if (!activity.isFinishing()) {
            persistentInfoDialog.show();
        }
    }
}
