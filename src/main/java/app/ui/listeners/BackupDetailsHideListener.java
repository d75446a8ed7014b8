package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

/**
 * Stop the transfer and hide the progress dialog when cancel is clicked.
 */
public final class BackupDetailsHideListener implements View.OnClickListener {
    public final BackupFileDetailsActivity activity;

    public BackupDetailsHideListener(BackupFileDetailsActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.stopTransfer();
        activity.uploadDialog.dismiss();
    }
}
