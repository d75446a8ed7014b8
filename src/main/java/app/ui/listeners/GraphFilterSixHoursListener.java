/*
 * Click handler for one graph interval option: it stores interval code 3 in the filter activity,
 * then calls updateRadioButtons to refresh the radio buttons.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterSixHoursListener  implements View.OnClickListener  {
    public final GraphFilterActivity activity;

    public GraphFilterSixHoursListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectedInterval = 3;
        activity.updateRadioButtons();
    }
}
