/*
 * Returns the event types selected on the filter screen to the caller, together with a badge
 * number, and closes the screen.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.casecontroller.activities.EventLogFilterActivity;

import java.util.HashSet;

import protocol.response.ReadEventHistoryResponse;

public final class FilterApplyListener implements View.OnClickListener {

    public final EventLogFilterActivity activity;

    public FilterApplyListener(EventLogFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's own set is passed into the intent; a HashSet is Serializable, so it can be
        // stored as an extra.
        HashSet<ReadEventHistoryResponse.EventType> selected = activity.filterAdapter.selectedFilters;
        // -1 means every option is selected
        int badge = selected.size() == activity.filterAdapter.filters.length ? -1 : selected.size();
        Intent intent = new Intent();
        intent.putExtra("com.obronex.casecontroller.activities.EXTRA_SELECTED_FILTER_OPTIONS", selected);
        intent.putExtra("com.obronex.casecontroller.activities.EXTRA_BADGE_NUM", badge);
        // The result must be set before finish() to be delivered to the calling activity.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
