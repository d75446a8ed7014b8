/*
 * Turns a click into a click on the backup file row's whole view.
 */
package app.eventlog;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final BackupFilesAdapter.BackupFileHolder holder;

    @Override
    public final void onClick(View view) {
        this.holder.itemView.performClick();
    }

    public ItemClickListener(BackupFilesAdapter.BackupFileHolder backupFileHolder) {
        this.holder = backupFileHolder;
    }
}
