/*
 * Click handler for another graph interval option: it stores interval code 5 in the filter
 * activity, then calls updateRadioButtons to refresh the radio buttons.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterTwentyFourHoursListener  implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterTwentyFourHoursListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectedInterval = 5;
        activity.updateRadioButtons();
    }
}
