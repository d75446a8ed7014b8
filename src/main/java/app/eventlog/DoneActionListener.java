/*
 * Closes a rename when the keyboard reports the Done action: the activity confirms the new name
 * for the row and entry, and the adapter's editingHolder is cleared. Other action ids do nothing.
 */
package app.eventlog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.util.Objects;

public final class DoneActionListener implements TextView.OnEditorActionListener {
    public final BackupFilesAdapter adapter;
    public final BackupFilesAdapter.BackupFileHolder holder;
    public final BackupFilesAdapter.BackupFileEntry item;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        BackupFilesAdapter backupFilesAdapter = this.adapter;
        BackupFilesAdapter.BackupFileHolder backupFileHolder = this.holder;
        BackupFilesAdapter.BackupFileEntry backupFileEntry = this.item;
        Objects.requireNonNull(backupFilesAdapter);
        // confirmRename runs before editingHolder is cleared, so the activity still sees the row
        // as under rename while it confirms.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ManageBackupFilesActivity manageBackupFilesActivity = backupFilesAdapter.activity;
            manageBackupFilesActivity.confirmRename(backupFileHolder, backupFileEntry);
            backupFilesAdapter.editingHolder = null;
        }
        // Returning false leaves the event unconsumed, so the editor's own handling of the action
        // still runs.
        return false;
    }

    public DoneActionListener(BackupFilesAdapter backupFilesAdapter, BackupFilesAdapter.BackupFileHolder backupFileHolder, BackupFilesAdapter.BackupFileEntry backupFileEntry) {
        this.adapter = backupFilesAdapter;
        this.holder = backupFileHolder;
        this.item = backupFileEntry;
    }
}
