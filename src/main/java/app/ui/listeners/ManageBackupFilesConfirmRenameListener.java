/*
 * Click handler bound to one row of the backup file list: it passes that row's holder and file
 * entry to the activity's confirmRename, so every row needs its own listener instance.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import app.eventlog.BackupFilesAdapter.BackupFileEntry;
import app.eventlog.BackupFilesAdapter.BackupFileHolder;

public final class ManageBackupFilesConfirmRenameListener  implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;
    public final BackupFileHolder folder;
    public final BackupFileEntry file;

    public ManageBackupFilesConfirmRenameListener(ManageBackupFilesActivity activity, BackupFileHolder folder, BackupFileEntry file) {
        this.activity = activity;
        this.folder = folder;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        // The holder and the entry are fixed at construction, so this click always acts on the
        // pair given when the listener was created.
        activity.confirmRename(this.folder, this.file);
    }
}
