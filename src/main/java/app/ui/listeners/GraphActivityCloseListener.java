/*
 * Click handler that finishes the graph activity and closes the screen, whichever view was tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphActivity;

public final class GraphActivityCloseListener implements View.OnClickListener {
    public final GraphActivity activity;

    public GraphActivityCloseListener(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
