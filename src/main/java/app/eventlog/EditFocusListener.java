/*
 * On any focus change, cancels the row edit that the adapter has recorded as pending by clicking
 * that row's undo button, then clears the record.
 */
package app.eventlog;

import android.view.View;

// Cancels a pending filename edit when the focus changes
public final class EditFocusListener implements View.OnFocusChangeListener {
    public final BackupFilesAdapter owner;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        BackupFilesAdapter.BackupFileHolder editingHolder = owner.editingHolder;
        if(editingHolder != null){
            View undoButton = editingHolder.undoButton;
            // performClick runs whatever listener the undo button has, so the edit is undone the
            // same way a user tap would undo it.
            undoButton.performClick();
            owner.editingHolder = null;
        }
    }

    public EditFocusListener(BackupFilesAdapter owner) {
        this.owner = owner;
    }
}
