package app.ui.fragments;

import android.view.View;

import app.eventlog.AlarmListAdapter;

import java.util.List;

public final class UpdateListRunnable implements Runnable {
    public final AlarmsFragment fragment;
    public final List alarmItems;

    @Override
    public final void run() {
        AlarmsFragment alarmsFragment = this.fragment;
        List alarmList = this.alarmItems;
        AlarmListAdapter alarmListAdapter = alarmsFragment.adapter;
        // The adapter is notified only when the list actually differs.
        if (!alarmListAdapter.items.equals(alarmList)) {
            alarmListAdapter.items = alarmList;
            alarmListAdapter.notifyDataSetChanged();
        }
        // Item 0 is always the filter switch, so more than one item means at least one alarm is
        // shown.
        alarmsFragment.clearAlarmsButton.setVisibility(alarmsFragment.showActive && this.alarmItems.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public UpdateListRunnable(AlarmsFragment alarmsFragment, List items) {

        this.fragment = alarmsFragment;
        this.alarmItems = items;
    }
}
