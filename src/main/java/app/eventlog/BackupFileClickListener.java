/*
 * Opens the details screen for one backup file when its row is tapped. It passes the file's path
 * under FILE_PATH and slides the new screen in from the right.
 */
package app.eventlog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

// Clicking an item navigates to the backup file details
public final class BackupFileClickListener implements View.OnClickListener {
    public final BackupFilesAdapter owner;
    public final BackupFilesAdapter.BackupFileEntry entry;

    @Override
    public final void onClick(View v) {
        // While the adapter's editing flag is set, a tap on the row does nothing.
        if(!owner.editing) {
            Intent intent = new Intent(owner.activity, BackupFileDetailsActivity.class);
            String path = entry.path;
            intent.putExtra("FILE_PATH", path);
            Activity activity = owner.activity;
            activity.startActivity(intent);
            int enter = R.anim.anim_slide_in_from_right;
            int exit = R.anim.anim_slide_out_to_left;
            // Called right after startActivity so the transition applies to that start.
            activity.overridePendingTransition(enter, exit);
        }
    }

    public BackupFileClickListener(BackupFilesAdapter owner, BackupFilesAdapter.BackupFileEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }
}
