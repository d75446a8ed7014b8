/*
 * Shows backup files under a search row, keeping every entry in allItems and the shown subset in
 * visibleItems; an entry with a null name stands for the search row. Typing in the search field
 * rebuilds visibleItems from allItems by substring match and then posts a PageAdvanceTask on the
 * main looper. The editing flag decides, at each bind, whether rows show the delete and edit
 * controls and shift their content, while editingHolder names the single row under rename, which
 * the edit, done and undo listeners set and clear. The last row gets the extra bottom margin
 * passed to the constructor.
 */
package app.eventlog;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackupFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ManageBackupFilesActivity activity;
    /**
     * Pixel margin added below the last row only.
     */
    public final int bottomMargin;
    /**
     * Every entry, search row included; the search filter reads it without changing it.
     */
    public List<BackupFileEntry> allItems = new ArrayList<>();
    /**
     * Each file holder bound so far; being a set, it holds a recycled holder once however often it
     * is rebound.
     */
    public Set<BackupFileHolder> boundHolders = new HashSet<>();
    /**
     * When true, bound rows show the delete button and the edit button and shift their content
     * right.
     */
    public boolean editing;
    /**
     * The row whose name is being edited, or null when no rename is open.
     */
    public BackupFileHolder editingHolder = null;
    /**
     * Last applied filter text; it starts empty, which every name contains.
     */
    public String searchText = "";
    public final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Setting the same text again, as onBindViewHolder does when restoring the field,
            // leaves the list untouched.
            if (!editable.toString().equals(BackupFilesAdapter.this.searchText)) {
                BackupFilesAdapter.this.searchText = editable.toString();
                BackupFilesAdapter.this.visibleItems.clear();
                for (BackupFileEntry backupFileEntry : BackupFilesAdapter.this.allItems) {
                    String name = backupFileEntry.name;
                    // The match is case-sensitive, and the null-named search entry always passes,
                    // so the search row survives filtering; for example "ab" keeps "lab1" but
                    // drops "Lab1".
                    if (name == null || name.contains(BackupFilesAdapter.this.searchText)) {
                        BackupFilesAdapter.this.visibleItems.add(backupFileEntry);
                    }
                }
                // The follow-up runs as a task posted on the main looper, after this text callback
                // has returned.
                new Handler(Looper.getMainLooper()).post(new PageAdvanceTask(BackupFilesAdapter.this));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };
    /**
     * Entries shown now, in allItems order; every position the adapter reports indexes this list.
     */
    public List<BackupFileEntry> visibleItems = new ArrayList<>();

    /**
     * A null name marks the search row; file rows carry a name, a path and a last-used time in
     * milliseconds.
     */
    public static class BackupFileEntry {
        public final long lastUsed;
        public String name;
        public String path;

        /**
         * Search row entry; its lastUsed of -1 is never formatted, because this entry binds a
         * SearchHolder.
         */
        public BackupFileEntry() {
            this.name = null;
            this.path = null;
            this.lastUsed = -1;
        }

        public BackupFileEntry(String name, String path, long lastUsed) {
            this.name = name;
            this.path = path;
            this.lastUsed = lastUsed;
        }
    }

    public class BackupFileHolder extends RecyclerView.ViewHolder {
        public final View contentView;
        public final View deleteButton;
        public final View editButton;
        public final EditText nameEdit;
        public final TextView lastUsedText;
        public final View undoButton;

        public BackupFileHolder(View view) {
            super(view);
            this.lastUsedText = (TextView) view.findViewById(R.id.last_used);
            this.nameEdit = (EditText) view.findViewById(R.id.name);
            this.deleteButton = view.findViewById(R.id.round_delete_button);
            this.contentView = view.findViewById(R.id.content);
            this.editButton = view.findViewById(R.id.edit_button);
            this.undoButton = view.findViewById(R.id.undo);
        }
    }

    public class SearchHolder extends RecyclerView.ViewHolder {
        public final EditText searchField;

        public SearchHolder(View view) {
            super(view);
            this.searchField = (EditText) view.findViewById(R.id.search);
        }
    }

    /**
     * Ends the rename of the row without restoring its name: the undo button goes, the edit button
     * comes back.
     */
    public void stopEditing(BackupFileHolder holder) {
        // Cleared first: the focus leaving the field must not undo the rename (EditFocusListener).
        this.editingHolder = null;
        holder.undoButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.VISIBLE);
        holder.nameEdit.clearFocus();
    }

    public BackupFilesAdapter(ManageBackupFilesActivity manageBackupFilesActivity, int bottomMargin) {
        this.activity = manageBackupFilesActivity;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for the null-named search entry, 2 for files.
        return this.visibleItems.get(position).name == null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BackupFileHolder) {
            BackupFileEntry backupFileEntry = this.visibleItems.get(position);
            BackupFileHolder backupFileHolder = (BackupFileHolder) viewHolder;
            backupFileHolder.nameEdit.setText(backupFileEntry.name);
            // lastUsed is read as milliseconds since the epoch and its formatted text replaces
            // "%1" in the label.
            String formatDate = AppHelper.formatDateTime(this.activity, new Date(backupFileEntry.lastUsed));
            TextView textView = backupFileHolder.lastUsedText;
            textView.setText(this.activity.getString(R.string.manage_setting_files_last_used).replace("%1", formatDate));
            viewHolder.itemView.setOnClickListener(new BackupFileClickListener(this, backupFileEntry));
            this.boundHolders.add(backupFileHolder);
            // Outside edit mode the delete button sits 40 dp left of its place and is invisible;
            // in edit mode it is in place and visible, and the content moves 40 dp right to make
            // room.
            backupFileHolder.deleteButton.setTranslationX(this.editing ? 0.0f : AppHelper.dpToPx(this.activity, 40.0f) * -1);
            backupFileHolder.deleteButton.setVisibility(this.editing ? View.VISIBLE : View.INVISIBLE);
            backupFileHolder.deleteButton.setOnClickListener(new DeleteFileClickListener(this, backupFileEntry));
            // The edit button keeps its place but is fully transparent outside edit mode.
            backupFileHolder.editButton.setAlpha(this.editing ? 1.0f : 0.0f);
            backupFileHolder.contentView.setTranslationX(this.editing ? AppHelper.dpToPx(this.activity, 40.0f) : 0.0f);
            backupFileHolder.editButton.setOnClickListener(new EditButtonClickListener(this, backupFileHolder, backupFileEntry, viewHolder));
            // A tap on the name field counts as a tap on the row until a rename replaces this
            // listener.
            backupFileHolder.nameEdit.setOnClickListener(new ViewHolderClickListener(viewHolder));
            // A recycled holder may come from a row that was being renamed, so its undo button is
            // hidden again.
            backupFileHolder.undoButton.setVisibility(View.GONE);
        }
        if (viewHolder instanceof SearchHolder) {
            SearchHolder searchHolder = (SearchHolder) viewHolder;
            searchHolder.searchField.setOnFocusChangeListener(new EditFocusListener(this));
            // Restores the current filter text and puts the cursor after it.
            searchHolder.searchField.setText(this.searchText);
            searchHolder.searchField.setSelection(this.searchText.length());
            // The watcher is removed before it is added, so a row bound again holds it once.
            searchHolder.searchField.removeTextChangedListener(this.searchWatcher);
            searchHolder.searchField.addTextChangedListener(this.searchWatcher);
        }
        // Only the last position gets bottomMargin and every other gets 0, so a recycled view does
        // not keep a margin from its old place; with five rows, position 4 gets it.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.bottomMargin = position == getItemCount() - 1 ? this.bottomMargin : 0;
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 inflates the search row; any other type inflates a file row.
        if (viewType != 1) {
            return new BackupFileHolder(TextHelper.inflate(viewGroup, R.layout.settings_file_file_row, viewGroup, false));
        }
        View searchRow = TextHelper.inflate(viewGroup, R.layout.settings_file_search_row, viewGroup, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) searchRow.getLayoutParams();
        // The search row gets a negative top margin of the status bar height, pulling it up under
        // the toolbar.
        layoutParams.topMargin = AppHelper.getTopInset(this.activity) * -1;
        searchRow.setLayoutParams(layoutParams);
        return new SearchHolder(searchRow);
    }
}
