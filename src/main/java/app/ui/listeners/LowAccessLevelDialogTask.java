/*
 * Runnable that shows a message dialog about a too-low access level, with its title, message and
 * button text taken from string resources. A listener built from the dialog is attached to its
 * positive button before the dialog is shown.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import app.util.AppHelper;

public final class LowAccessLevelDialogTask implements Runnable {
    public final BackupFileDetailsActivity activity;

    @Override
    public final void run() {
        BackupFileDetailsActivity activity = this.activity;
        Dialog accessLevelDialog = AppHelper.createMessageDialog(activity, activity.getString(R.string.dialogs_low_access_level_title), this.activity.getString(R.string.dialogs_low_access_level_message), this.activity.getString(R.string.dialogs_low_access_level_positive_button));
        // The lookup is on the dialog, not the activity, because the button belongs to the
        // dialog's layout.
        View positiveButton = accessLevelDialog.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new LowAccessLevelDismissListener(accessLevelDialog));
        accessLevelDialog.show();
    }

    public LowAccessLevelDialogTask(BackupFileDetailsActivity activity) {
        this.activity = activity;
    }
}
