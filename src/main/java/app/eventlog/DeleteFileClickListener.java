/*
 * Deletes a backup file row on click: the entry leaves visibleItems, the removal at its index is
 * announced, and then the activity is asked to remove the file at the entry's path.
 */
package app.eventlog;

import android.view.View;

public final class DeleteFileClickListener implements View.OnClickListener {
    public final BackupFilesAdapter adapter;
    public final BackupFilesAdapter.BackupFileEntry item;

    @Override
    public final void onClick(View view) {
        int indexOf = adapter.visibleItems.indexOf(item);
        // The index is taken before removal so the same position can be passed to
        // notifyItemRangeRemoved.
        adapter.visibleItems.remove(indexOf);
        adapter.notifyItemRangeRemoved(indexOf, 1);
        adapter.activity.removeBackupFile(item.path);
    }

    public DeleteFileClickListener(BackupFilesAdapter backupFilesAdapter, BackupFilesAdapter.BackupFileEntry backupFileEntry) {
        this.adapter = backupFilesAdapter;
        this.item = backupFileEntry;
    }
}
