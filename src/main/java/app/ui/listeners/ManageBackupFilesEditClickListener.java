package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Switches the backup file list in and out of edit mode on tap.
 */
public final class ManageBackupFilesEditClickListener  implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public ManageBackupFilesEditClickListener(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The same action as the other edit listeners: each tap flips the current mode.
        activity.toggleEditMode();
    }

}
