/*
 * Runnable that the log-items branch posts to the graph view, so the activity's legend is rebuilt
 * on that view's thread once the items change.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.GraphActivity;

/**
 * Refresh legend.
 */
public final class GraphRefreshRunnable implements Runnable {
    public final GraphActivity activity;

    public GraphRefreshRunnable(GraphActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void run() {
        activity.rebuildLegend();
    }
}
