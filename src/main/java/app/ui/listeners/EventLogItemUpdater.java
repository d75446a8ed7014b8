/*
 * Adds one event history entry to the event log list and re-filters the list. It then shows that
 * entry's time in the loading message and sets whether the loading spinner shows.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EventLogActivity;

import java.util.Date;

import app.eventlog.EventLogAdapter;
import app.util.AppHelper;
import protocol.response.ReadEventHistoryResponse;

public final class EventLogItemUpdater implements Runnable {

    public final EventLogActivity activity;
    public final ReadEventHistoryResponse entry;
    /**
     * Whether the loading spinner stays visible after this entry; false hides it with GONE.
     */
    public final boolean visible;

    public EventLogItemUpdater(EventLogActivity activity, ReadEventHistoryResponse entry, boolean visible) {
        this.activity = activity;
        this.entry = entry;
        this.visible = visible;
    }

    @Override
    public final void run() {
        EventLogAdapter adapter = activity.adapter;
        // The entry goes into the full list, not the filtered one. applyFilter then decides
        // whether it is shown.
        adapter.allEvents.add(entry);
        adapter.applyFilter();
        Date date = AppHelper.toDate(entry.time);
        // The "%1" placeholder in the loading string is replaced with the entry's time, formatted
        // for this activity. The message therefore shows how far back loading has reached.
        String message = activity.getString(R.string.event_log_loading_message)
                .replace("%1", AppHelper.formatDateTime(activity, date));
        activity.loadingText.setText(message);
        activity.loadingSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
