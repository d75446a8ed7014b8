/*
 * Applies the graph filter and finishes GraphFilterActivity with RESULT_OK, returning the selected
 * log item ids and the interval as intent extras. First it logs one GRAPH event, keyed by
 * parameterId, for each log item whose itemId is selected. It then converts the interval option to
 * hours, writes that back into the activity, and logs it with an "h" suffix.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphFilterActivity;

import app.analytics.LogCategory;
import protocol.response.ReadLogItemsResponse;
import app.tracking.AnalyticsLogger;

public final class GraphFilterApplyListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterApplyListener(GraphFilterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        LogCategory category = LogCategory.GRAPH;
        Intent intent = new Intent();
        intent.putExtra("SELECTED_LOG_ITEMS", activity.selectedLogItems);
        // The loop walks logItems rather than the selection, so a selected id with no matching
        // item is still returned but is not logged.
        for (ReadLogItemsResponse.LogItem item : activity.logItems) {
            if (activity.selectedLogItems.contains(item.itemId)) {
                AnalyticsLogger.logEvent(category, String.valueOf(item.parameterId), null);
            }
        }
        // map the selected interval option to hours
        switch (activity.selectedInterval) {
            // Example: option 4 becomes 12, is logged as "12h" and is returned as 12. A value with
            // no case here, such as 1, passes through unchanged.
            case 2:
                activity.selectedInterval = 3;
                break;
            case 3:
                activity.selectedInterval = 6;
                break;
            case 4:
                activity.selectedInterval = 12;
                break;
            case 5:
                activity.selectedInterval = 24;
                break;
        }
        AnalyticsLogger.logEvent(category, activity.selectedInterval + "h", null);
        intent.putExtra("SELECTED_INTERVAL", activity.selectedInterval);
        // setResult comes before finish, so the caller receives these extras.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
