/*
 * Rebuilds the backup files screen after its list changes: it picks the toolbar's right button,
 * replaces the adapter's full list and refilters the visible list with the current search text.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.util.Iterator;
import java.util.List;

import app.eventlog.BackupFilesAdapter;

public final class UpdateBackupListTask implements Runnable {
    public final ManageBackupFilesActivity activity;
    public final List backupFiles;

    public UpdateBackupListTask( ManageBackupFilesActivity parameter, List bf )
    {
        this.activity = parameter;
        this.backupFiles = bf;
    }

    @Override
    public final void run() {
        ManageBackupFilesActivity activity = this.activity;
        List backupFiles = this.backupFiles;
        // The Edit text button is offered only when more than one file exists; otherwise the right
        // slot is cleared and the back button is shown.
        if (backupFiles.size() > 1) {
            this.activity.showRightTextButton(R.layout.toolbar_right_text_button, activity.getString(R.string.manage_setting_files_edit_button), new ManageBackupFilesEditClickListener(activity));
        } else {
            activity.attachRightView((View)null);
            activity.showBackButton();
        }

        BackupFilesAdapter adapter = activity.adapter;
        // allItems is replaced and visibleItems rebuilt from scratch, so entries from the previous
        // list never linger.
        adapter.allItems = backupFiles;
        adapter.visibleItems.clear();
        Iterator iterator = backupFiles.iterator();

        // Only items without a name or whose name contains the search text stay visible
        while(true) {
            BackupFilesAdapter.BackupFileEntry item;
            do {
                if (!iterator.hasNext()) {
                    // The adapter is notified once, after filtering completes, rather than once
                    // per item.
                    adapter.notifyDataSetChanged();
                    return;
                }

                item = (BackupFilesAdapter.BackupFileEntry)iterator.next();
            } while(item.name != null && !item.name.contains(adapter.searchText));

            adapter.visibleItems.add(item);
        }
    }
}
