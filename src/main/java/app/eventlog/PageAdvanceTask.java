package app.eventlog;

// Refreshes the backup file list after the search text changed
public final class PageAdvanceTask implements Runnable {
    public final BackupFilesAdapter owner;

    /**
     * Shows the rows the search left in visibleItems.
     */
    @Override
    public final void run() {
        this.owner.notifyDataSetChanged();
    }

    public PageAdvanceTask(BackupFilesAdapter owner) {
        this.owner = owner;
    }
}
