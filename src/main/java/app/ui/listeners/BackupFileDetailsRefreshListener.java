/*
 * Click handler that passes every tap to the activity's checkAndStartTransfer and ignores which
 * view was tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

public final class BackupFileDetailsRefreshListener implements View.OnClickListener{

    public final BackupFileDetailsActivity activity;

    public BackupFileDetailsRefreshListener(BackupFileDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkAndStartTransfer();
    }
}
