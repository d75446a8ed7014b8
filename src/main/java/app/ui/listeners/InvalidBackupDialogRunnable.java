/*
 * Shows an invalid-backup message dialog over BackupFileDetailsActivity. The text is the
 * exception's message when an exception was given, and the localized default otherwise. The
 * dialog's button is wired to BackupDetailsDismissListener.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import app.util.AppHelper;

public final class InvalidBackupDialogRunnable implements Runnable {
    public final BackupFileDetailsActivity activity;
    public final IllegalArgumentException error;

    public InvalidBackupDialogRunnable(BackupFileDetailsActivity activity, IllegalArgumentException error) {
        this.activity=activity;
        this.error=error;
    }

    @Override
    public final void run() {
        String defaultMessage = activity.getString(R.string.dialogs_invalid_backup_file_message);
        // The default is used only when error is null; a non-null error whose getMessage() returns
        // null yields a null message.
        String message = error != null ? error.getMessage() : defaultMessage;
        Dialog dialog = AppHelper.createMessageDialog(activity, activity.getString(R.string.dialogs_invalid_backup_file_title), message,
                activity.getString(R.string.dialogs_invalid_backup_file_negative_button));
        // The click handler goes on the dialog layout's positive_button view.
        dialog.findViewById(R.id.positive_button).setOnClickListener(new BackupDetailsDismissListener(activity, dialog));
        dialog.show();
    }
}
