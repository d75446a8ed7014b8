/*
 * Handles a row's edit button: in edit mode it opens a rename of that row, otherwise it passes the
 * tap on to the row itself. Opening a rename first cancels any other open rename through its undo
 * button, then makes the name field editable and wires keyboard Done, the undo button and a
 * toolbar Done button to the same row and entry.
 */
package app.eventlog;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.ManageBackupFilesConfirmRenameListener;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

public final class EditButtonClickListener implements View.OnClickListener {
    public final BackupFilesAdapter adapter;
    public final BackupFilesAdapter.BackupFileHolder holder;
    public final BackupFilesAdapter.BackupFileEntry item;
    public final RecyclerView.ViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        BackupFilesAdapter backupFilesAdapter = this.adapter;
        BackupFilesAdapter.BackupFileHolder backupFileHolder = this.holder;
        BackupFilesAdapter.BackupFileEntry backupFileEntry = this.item;
        RecyclerView.ViewHolder rowHolder = this.viewHolder;
        if (backupFilesAdapter.editing) {
            BackupFilesAdapter.BackupFileHolder previousHolder = backupFilesAdapter.editingHolder;
            if (previousHolder != null) {
                // Clicking the other row's undo button closes its rename before this row becomes
                // editingHolder.
                previousHolder.undoButton.performClick();
            }
            // Dropping the click forward lets taps place the cursor in the field instead of
            // clicking the row.
            backupFileHolder.nameEdit.setOnClickListener(null);
            backupFileHolder.nameEdit.setFocusable(true);
            backupFileHolder.nameEdit.setFocusableInTouchMode(true);
            EditText editText = backupFileHolder.nameEdit;
            // The cursor goes after the current name, so typing appends to it.
            editText.setSelection(editText.length());
            backupFileHolder.nameEdit.requestFocus();
            backupFileHolder.nameEdit.setOnEditorActionListener(new DoneActionListener(backupFilesAdapter, backupFileHolder, backupFileEntry));
            // FileNameInputFilter rejects any insertion holding a character other than a letter,
            // digit, space, dot, underscore or dash.
            backupFileHolder.nameEdit.setFilters(new InputFilter[]{FileNameInputFilter.instance});
            backupFileHolder.editButton.setVisibility(View.GONE);
            backupFileHolder.undoButton.setVisibility(View.VISIBLE);
            backupFileHolder.undoButton.setOnClickListener(new EditCancelClickListener(backupFilesAdapter, backupFileHolder, backupFileEntry));
            ManageBackupFilesActivity manageBackupFilesActivity = backupFilesAdapter.activity;
            // The toolbar Done button confirms the same rename as keyboard Done.
            manageBackupFilesActivity.showRightTextButton(R.layout.toolbar_right_text_button, manageBackupFilesActivity.getString(R.string.manage_setting_files_done_button), new ManageBackupFilesConfirmRenameListener(manageBackupFilesActivity, backupFileHolder, backupFileEntry));
            AppHelper.showKeyboard(backupFilesAdapter.activity);
            // Set last, so the undo click above acted on the previous rename and not on this one.
            backupFilesAdapter.editingHolder = backupFileHolder;
            return;
        }
        // Outside edit mode the button acts as a tap on the row.
        rowHolder.itemView.performClick();
    }

    public EditButtonClickListener(BackupFilesAdapter backupFilesAdapter, BackupFilesAdapter.BackupFileHolder backupFileHolder, BackupFilesAdapter.BackupFileEntry backupFileEntry, RecyclerView.ViewHolder viewHolder) {
        this.adapter = backupFilesAdapter;
        this.holder = backupFileHolder;
        this.item = backupFileEntry;
        this.viewHolder = viewHolder;
    }
}
