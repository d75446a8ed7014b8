package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterResetListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    @Override
    public final void onClick(View view) {
        GraphFilterActivity activity = this.activity;
        // Resets the selection to interval 4 and then redraws the radio buttons to match it.
        activity.selectedInterval = 4;
        activity.updateRadioButtons();
    }

    public GraphFilterResetListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

}
