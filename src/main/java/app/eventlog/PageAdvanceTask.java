package app.eventlog;

// Advances the intro pager to the next page
public final class PageAdvanceTask implements Runnable {
    public final BackupFilesAdapter.PageHost owner;

    /**
     * Moves the intro pager forward through the owner's outer instance. It runs whatever nextPage
     * does, including finishing the dialog on the last page.
     */
    @Override
    public final void run() {
        IntroPagerAdapter pagerAdapter = this.owner.this$0.introPager;
        pagerAdapter.nextPage();
    }

    public PageAdvanceTask(BackupFilesAdapter.PageHost owner) {
        this.owner = owner;
    }
}
