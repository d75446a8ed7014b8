/*
 * Toggles one event type in the filter adapter's selectedFilters on click and sets the row's
 * checked state to match.
 */
package app.eventlog;

import android.view.View;

import protocol.response.ReadEventHistoryResponse;

public final class SelectionToggleListener implements View.OnClickListener {
    public final EventLogFilterAdapter adapter;
    public final EventLogFilterAdapter.FilterViewHolder holder;
    public final ReadEventHistoryResponse.EventType item;

    @Override
    public final void onClick(View view) {
        EventLogFilterAdapter eventLogFilterAdapter = this.adapter;
        EventLogFilterAdapter.FilterViewHolder filterViewHolder = this.holder;
        ReadEventHistoryResponse.EventType eventType = this.item;
        // A type already selected is removed and unchecked; any other type is added and checked,
        // so two clicks leave the set as it was.
        if (eventLogFilterAdapter.selectedFilters.contains(eventType)) {
            eventLogFilterAdapter.selectedFilters.remove(eventType);
            filterViewHolder.setChecked(false);
            return;
        }
        eventLogFilterAdapter.selectedFilters.add(eventType);
        filterViewHolder.setChecked(true);
    }

    public SelectionToggleListener(EventLogFilterAdapter eventLogFilterAdapter, EventLogFilterAdapter.FilterViewHolder filterViewHolder, ReadEventHistoryResponse.EventType eventType) {
        this.adapter = eventLogFilterAdapter;
        this.holder = filterViewHolder;
        this.item = eventType;
    }
}
