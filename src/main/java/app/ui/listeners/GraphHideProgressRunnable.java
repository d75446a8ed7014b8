/*
 * Sets the graph progress bar to GONE, which, unlike INVISIBLE, also removes its space from the
 * layout; as a Runnable it can be posted to run later.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphActivity;

/**
 * Hides the graph progress bar.
 */
public final class GraphHideProgressRunnable implements Runnable  {
    public final GraphActivity activity;

    public GraphHideProgressRunnable(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
