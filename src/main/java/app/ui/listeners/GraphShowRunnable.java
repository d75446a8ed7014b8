/*
 * The show call takes effect on the overlay's visibility only; it does not change the overlay's
 * content.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphActivity;

/**
 * Makes the graph overlay visible.
 */
public final class GraphShowRunnable implements Runnable {

    public final GraphActivity activity;

    public GraphShowRunnable(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.overlayView.setVisibility(View.VISIBLE);
    }
}
