package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Switches the backup file list in and out of edit mode on tap.
 */
public final class ManageBackupFilesEditModeListener implements View.OnClickListener {

    public final ManageBackupFilesActivity activity;

    public ManageBackupFilesEditModeListener(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each tap flips the current mode; the listener keeps no state of its own.
        activity.toggleEditMode();
    }
}
