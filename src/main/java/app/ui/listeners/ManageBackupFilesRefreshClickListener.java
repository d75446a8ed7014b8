package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Reloads the backup file list on tap.
 */
public final class ManageBackupFilesRefreshClickListener  implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public ManageBackupFilesRefreshClickListener(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.refreshFileList();
    }

}
