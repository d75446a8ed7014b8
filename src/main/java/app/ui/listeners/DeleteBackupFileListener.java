/*
 * Confirms overwriting an existing backup. It closes the confirm dialog, deletes the old file,
 * then starts a transfer under the same name. SaveBackupFileListener attaches it when the chosen
 * file already exists.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.io.File;

public final class DeleteBackupFileListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;
    public final Dialog dialog;
    public final File file;
    public final String fileName;

    public DeleteBackupFileListener(ManageBackupFilesActivity activity, Dialog dialog, File file, String fileName) {
        this.activity=activity;
        this.dialog=dialog;
        this.file=file;
        this.fileName=fileName;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The boolean returned by delete() is not checked, and startBackupTransfer runs either
        // way.
        file.delete();
        activity.startBackupTransfer(fileName);
    }
}
