package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Reloads the backup file list on tap.
 */
public final class ManageBackupFilesRefreshListener implements View.OnClickListener {

    public final ManageBackupFilesActivity activity;

    public ManageBackupFilesRefreshListener(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.refreshFileList();
    }
}
