/*
 * Click handler that opens the graph filter screen. It passes the current log items, the selected
 * interval and the selected item IDs as extras, waits for a result under request code 1 and uses a
 * fade transition.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphActivity;
import com.obronex.casecontroller.activities.GraphFilterActivity;

/**
 * Graph filter button click listener.
 */
public final class GraphFilterClickListener implements View.OnClickListener {
    public final GraphActivity activity;

    public GraphFilterClickListener(GraphActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        // The button does nothing until loading has set logItems.
        if (activity.logItems != null) {
            // Open graph filter activity.
            final Intent intent = new Intent(activity, GraphFilterActivity.class);
            intent.putExtra("LOG_ITEMS", activity.logItems);
            intent.putExtra("SELECTED_INTERVAL", activity.intervalHours);
            intent.putExtra("SELECTED_LOG_ITEMS", activity.selectedItems);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
