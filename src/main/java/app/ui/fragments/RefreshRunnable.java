package app.ui.fragments;

/**
 * A public final class that implements the {@link Runnable} interface.
 * Repeat the refresh routine of the {@link DashboardFragment}
 */
public final class RefreshRunnable implements Runnable {
    public final DashboardFragment owner;

    /**
     * Constructor to create a new RefreshRunnable instance.
     *
     * @param owner The {@link DashboardFragment} instance that owns this Runnable.
     */
    public RefreshRunnable(final DashboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The observer is registered again before every refresh.
        owner.registerObserver();
        // Removing pending callbacks first keeps the refresh task from being queued twice.
        owner.handler.removeCallbacks(owner.refreshTask);
        owner.handler.post(owner.refreshTask);
    }
}
