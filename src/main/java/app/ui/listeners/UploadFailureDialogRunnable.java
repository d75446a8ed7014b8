/*
 * Shows the upload-failure confirm dialog over BackupFileDetailsActivity. The dialog is created
 * once and kept in activity.uploadFailureDialog, so later runs reuse it and its handlers. Its
 * negative button leads to BackupDetailsCancelListener and its positive button to
 * BackupFileDetailsOkListener.
 */
package app.ui.listeners;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import app.util.AppHelper;

public final class UploadFailureDialogRunnable implements Runnable {
    public final BackupFileDetailsActivity activity;

    public UploadFailureDialogRunnable(BackupFileDetailsActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        // The dialog is built only on the first run, so the click handlers are attached a single
        // time.
        if (activity.uploadFailureDialog == null) {
            activity.uploadFailureDialog = AppHelper.createConfirmDialog(activity,
                    activity.getString(R.string.dialogs_upload_settings_failure_title),
                    activity.getString(R.string.dialogs_upload_settings_failure_message),
                    activity.getString(R.string.dialogs_upload_settings_failure_negative_button),
                    activity.getString(R.string.dialogs_upload_settings_failure_positive_button));
            activity.uploadFailureDialog.findViewById(R.id.negative_button).setOnClickListener(new BackupDetailsCancelListener(activity));
            activity.uploadFailureDialog.findViewById(R.id.positive_button).setOnClickListener(new BackupFileDetailsOkListener(activity));
        }
        // The isShowing check stops repeated failures from calling show on a dialog that is
        // already on screen.
        if (!activity.uploadFailureDialog.isShowing()) {
            activity.uploadFailureDialog.show();
        }
    }
}
