/*
 * Confirms a rename whose new name already has a file: it deletes the file at the new name,
 * applies the rename for the row, and then closes the dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.io.File;

import app.eventlog.BackupFilesAdapter.BackupFileEntry;
import app.eventlog.BackupFilesAdapter.BackupFileHolder;

public final class ManageBackupFilesSaveListener  implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;
    public final BackupFileHolder backupFileHolder;
    public final BackupFileEntry backupFileItem;
    public final Dialog dialog;

    public ManageBackupFilesSaveListener(ManageBackupFilesActivity activity, BackupFileHolder backupFileHolder, BackupFileEntry backupFileItem, Dialog dialog) {
        this.activity = activity;
        this.backupFileHolder = backupFileHolder;
        this.backupFileItem = backupFileItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The path is built from the backup directory, the separator, the name typed in the row's
        // edit field and .cbk; for example, typing site1 gives the directory plus /site1.cbk. The
        // file is removed before the rename is applied, so that name is free when the rename
        // happens.
        activity.removeBackupFile(activity.getBackupDirectory() + File.separator + backupFileHolder.nameEdit.getText().toString() + ".cbk");
        activity.applyRename(backupFileHolder, backupFileItem, true);
        dialog.dismiss();
    }
}
