package app.eventlog;

import android.view.View;

/**
 * Delete button of a backup file row. It removes the entry from the list and from storage.
 */
public final class DeleteFileClickListener implements View.OnClickListener {
    public final BackupFilesAdapter adapter;
    public final BackupFilesAdapter.BackupFileEntry item;

    @Override
    public final void onClick(View view) {
        BackupFilesAdapter backupFilesAdapter = this.adapter;
        BackupFilesAdapter.BackupFileEntry backupFileEntry = this.item;
        // If the entry is no longer visible, for example after a search, indexOf is -1 and remove
        // throws.
        int indexOf = backupFilesAdapter.visibleItems.indexOf(backupFileEntry);
        backupFilesAdapter.visibleItems.remove(indexOf);
        // A ranged notify keeps the removal animation without rebinding the other rows.
        backupFilesAdapter.notifyItemRangeRemoved(indexOf, 1);
        backupFilesAdapter.activity.removeBackupFile(backupFileEntry.path);
    }

    public DeleteFileClickListener(BackupFilesAdapter backupFilesAdapter, BackupFilesAdapter.BackupFileEntry backupFileEntry) {
        this.adapter = backupFilesAdapter;
        this.item = backupFileEntry;
    }
}
