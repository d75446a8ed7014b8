/*
 * Click handler that closes the given dialog and then finishes the backup details activity, so one
 * button leaves the whole screen rather than just the dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

/**
 * Hide the dialog and close the activity.
 */
public final class BackupDetailsDismissListener implements View.OnClickListener {
    public final BackupFileDetailsActivity activity;
    public final Dialog dialog;

    public BackupDetailsDismissListener(BackupFileDetailsActivity theActivity, Dialog theDialog) {
        activity = theActivity;
        dialog = theDialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish, so it is not left attached to the window of an
        // activity that is closing.
        dialog.dismiss();
        activity.finish();
    }
}
