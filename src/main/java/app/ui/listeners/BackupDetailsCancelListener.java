/*
 * Click handler that closes only the upload failure dialog of the backup details activity, which
 * stays open; the field is read at click time, so it must already be set.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

/**
 * Dismiss the upload failure dialog.
 */
public final class BackupDetailsCancelListener implements View.OnClickListener {
    public final BackupFileDetailsActivity activity;

    public BackupDetailsCancelListener(BackupFileDetailsActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadFailureDialog.dismiss();
    }
}
