/*
 * Runnable that tells a LogAdapter its whole data set changed, for code that posts the refresh.
 */
package app.eventlog;

public final class DeferredRunnable implements Runnable {
    public final LogAdapter owner;

    @Override
    public final void run() {
        this.owner.notifyDataSetChanged();
    }

    public DeferredRunnable(LogAdapter logAdapter) {
        this.owner = logAdapter;
    }
}
