package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

/**
 * Toggle edit mode.
 */
public final class ManageBackupSyncClickListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public ManageBackupSyncClickListener(ManageBackupFilesActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleEditMode();
    }
}
