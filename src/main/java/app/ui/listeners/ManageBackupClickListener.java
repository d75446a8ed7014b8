/*
 * Toggles edit mode on ManageBackupFilesActivity through toggleEditMode on each click, whichever
 * view was tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

public final class ManageBackupClickListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public ManageBackupClickListener(ManageBackupFilesActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleEditMode();
    }
}
