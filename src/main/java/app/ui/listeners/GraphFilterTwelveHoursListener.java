package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

/**
 * Twelve-hour choice; it stores 4 for updateRadioButtons and the graph filter to read.
 */
public final class GraphFilterTwelveHoursListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    @Override
    public final void onClick(View view) {
        // Selects interval option 4, 12 hours, and then redraws the radio buttons to match it.
        activity.selectedInterval = 4;
        activity.updateRadioButtons();
    }

    public GraphFilterTwelveHoursListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

}
