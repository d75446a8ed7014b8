/*
 * Handles the save button of the backup-name dialog. The entered text is trimmed, and a non-empty
 * name either starts a backup transfer at once or, if <name>.cbk already exists in the backup
 * directory, first opens a confirm dialog. There the negative button only closes the dialog, while
 * the positive one deletes the old file and starts the transfer through DeleteBackupFileListener.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.io.File;

import app.util.AppHelper;

public final class SaveBackupFileListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;
    public final Dialog dialog;

    public SaveBackupFileListener(ManageBackupFilesActivity activity, Dialog dialog) {
        this.activity=activity;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View view) {
        String name = ((EditText) dialog.findViewById(R.id.input)).getText().toString().trim();
        // An empty or all-whitespace entry does nothing, and the name dialog stays open.
        if (name.length() > 0) {
            // Example: the input "  daily " becomes daily.cbk.
            File file = new File(activity.getBackupDirectory(), name + ".cbk");
            if (file.exists()) {
                Dialog confirmDialog = AppHelper.createConfirmDialog(activity, activity.getString(R.string.dialogs_file_exists_title),
                        activity.getString(R.string.dialogs_file_exists_message),
                        activity.getString(R.string.dialogs_file_exists_negative_button),
                        activity.getString(R.string.dialogs_file_exists_positive_button));
                confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new DismissDialogClickListener(confirmDialog));
                // The confirm path passes the bare name, so the transfer uses the same name as the
                // direct path.
                confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new DeleteBackupFileListener(activity, confirmDialog, file, name));
                confirmDialog.show();
            } else {
                activity.startBackupTransfer(name);
            }
            // The name dialog is closed in both branches, including when the confirm dialog has
            // just been shown.
            dialog.dismiss();
        }
    }
}
