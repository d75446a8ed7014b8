package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Switches the backup file list in and out of edit mode on tap.
 */
public final class ManageBackupFilesRefreshListener implements View.OnClickListener {

    public final ManageBackupFilesActivity activity;

    public ManageBackupFilesRefreshListener(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleEditMode();
    }
}
