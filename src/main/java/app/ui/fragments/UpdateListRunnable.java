/*
 * Applies a built item list to the alarm adapter on the UI thread, notifying the adapter only when
 * the new list is not equal to the current one. It shows the clear button only under the active
 * filter when at least one alarm follows the switch item.
 */
package app.ui.fragments;

import android.view.View;

import app.eventlog.AlarmListAdapter;

import java.util.List;

public final class UpdateListRunnable implements Runnable {
    public final AlarmsFragment alarmsFragment;
    public final List alarmItems;

    @Override
    public final void run() {
        AlarmListAdapter alarmListAdapter = alarmsFragment.adapter;
        if (!alarmListAdapter.items.equals(alarmItems)) {
            alarmListAdapter.items = alarmItems;
            alarmListAdapter.notifyDataSetChanged();
        }
        alarmsFragment.clearAlarmsButton.setVisibility(alarmsFragment.showActive && this.alarmItems.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public UpdateListRunnable(AlarmsFragment alarmsFragment, List items) {

        this.alarmsFragment = alarmsFragment;
        this.alarmItems = items;
    }
}
