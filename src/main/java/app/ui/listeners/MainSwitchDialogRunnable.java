/*
 * Asks the user to confirm allowing a main switch change for a backup file, using a two-button
 * dialog built from string resources.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import app.util.AppHelper;

public final class MainSwitchDialogRunnable implements Runnable {

    public final BackupFileDetailsActivity activity;

    public MainSwitchDialogRunnable(BackupFileDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The negative string is passed before the positive one, matching the order in which the
        // helper takes them.
        Dialog dialog = AppHelper.createConfirmDialog(activity, activity.getString(R.string.dialogs_allow_main_switch_change_title),
                activity.getString(R.string.dialogs_allow_main_switch_change_message),
                activity.getString(R.string.dialogs_allow_main_switch_change_negative_button),
                activity.getString(R.string.dialogs_allow_main_switch_change_positive_button));
        // The negative button only dismisses the dialog.
        dialog.findViewById(R.id.negative_button).setOnClickListener(new DismissBackupDetailsListener(dialog));
        // The positive button gets the dialog as well, so that listener can close it after
        // handling the change.
        dialog.findViewById(R.id.positive_button).setOnClickListener(new MainSwitchAllowListener(activity, dialog));
        // Both listeners are attached before show(), so neither button is ever live without a
        // handler.
        dialog.show();
    }
}
