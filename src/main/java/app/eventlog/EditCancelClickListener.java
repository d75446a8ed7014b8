/*
 * Cancels an in-place edit of a backup file's name. It swaps the undo button back for the edit
 * button, restores the field to the entry's stored name, drops focus and the soft keyboard, and
 * clears the adapter's record of the row being edited.
 */
package app.eventlog;

import android.view.View;

import java.util.Objects;

import app.util.AppHelper;

// Handle cancel of filename edit
public final class EditCancelClickListener implements View.OnClickListener {
    public final BackupFilesAdapter owner;
    public final BackupFilesAdapter.BackupFileHolder holder;
    public final BackupFilesAdapter.BackupFileEntry entry;

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(owner);

        holder.undoButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.VISIBLE);

        holder.nameEdit.setText(entry.name);
        holder.nameEdit.clearFocus();

        AppHelper.hideKeyboard(owner.activity);
        // Clearing editingHolder tells the focus listener there is no pending edit left to cancel.
        owner.editingHolder = null;
    }

    public EditCancelClickListener(BackupFilesAdapter owner, BackupFilesAdapter.BackupFileHolder holder, BackupFilesAdapter.BackupFileEntry entry) {
        this.owner = owner;
        this.holder = holder;
        this.entry = entry;
    }
}
