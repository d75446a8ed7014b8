/*
 * Selects interval option 2 and redraws the radio buttons. When the filter is applied,
 * GraphFilterApplyListener turns option 2 into 3 hours.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterIntervalListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterIntervalListener(GraphFilterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        activity.selectedInterval = 2;
        activity.updateRadioButtons();
    }
}
