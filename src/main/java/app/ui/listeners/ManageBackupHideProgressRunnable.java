/*
 * Runnable that hides the backup screen's progress spinner with GONE. The spinner then no longer
 * takes layout space, rather than only turning invisible.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Hide the progress spinner.
 */
public final class ManageBackupHideProgressRunnable implements Runnable {
    public final ManageBackupFilesActivity activity;

    public ManageBackupHideProgressRunnable(ManageBackupFilesActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void run() {
        activity.spinner.setVisibility(View.GONE);
    }
}
