package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

/**
 * OK button of the backup details dialog: runs the transfer check, then closes the upload failure
 * dialog.
 */
public final class BackupFileDetailsOkListener implements View.OnClickListener{
    public final BackupFileDetailsActivity activity;

    public BackupFileDetailsOkListener(BackupFileDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BackupFileDetailsActivity activity = this.activity;
        activity.checkAndStartTransfer();
        activity.uploadFailureDialog.dismiss();
    }
}
