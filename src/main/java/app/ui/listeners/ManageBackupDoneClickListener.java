/*
 * Click handler for the done button. It only asks the backup files activity to toggle edit mode
 * and leaves what that changes to the activity.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Toggle edit mode.
 */
public final class ManageBackupDoneClickListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public ManageBackupDoneClickListener(ManageBackupFilesActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleEditMode();
    }
}
