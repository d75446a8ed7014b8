/*
 * When the backup details dialog is dismissed, stops the activity's transfer and empties its queue
 * by writing straight into fields the activity owns.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

public final class BackupFileDetailsDismissListener implements DialogInterface.OnDismissListener{
    public final BackupFileDetailsActivity activity;

    public BackupFileDetailsDismissListener(BackupFileDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        BackupFileDetailsActivity activity = this.activity;
        // The running flag and the queue are reset together, so a later start finds no running
        // transfer and no queued items.
        activity.transferRunning = false;
        activity.transferQueue.clear();
    }
}
