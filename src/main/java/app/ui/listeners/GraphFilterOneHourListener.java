/*
 * On click, sets GraphFilterActivity's selected interval to 1 and then has the activity refresh
 * its radio buttons to match.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterOneHourListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterOneHourListener( GraphFilterActivity parameter )
    {
        this.activity = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        // The field is set before the refresh so that the redraw reads the new choice.
        this.activity.selectedInterval = 1;
        this.activity.updateRadioButtons();
    }
}
