package app.ui.listeners;

import com.obronex.casecontroller.activities.GraphActivity;

/**
 * Hides the graph progress bar; 8 is View.GONE.
 */
public final class GraphHideProgressRunnable implements Runnable  {
    public final GraphActivity activity;

    public GraphHideProgressRunnable(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(8);
    }
}
