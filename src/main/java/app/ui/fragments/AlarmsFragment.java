/*
 * Shows a device's alarm history as a list with an active/cleared filter and, where the device
 * defines it, a clear-all button. requestAlarms starts a walk by asking for id 0xFFFFFFFF.
 * onResponse hands each reply to AlarmEventRunnable on a new thread, which caches it in
 * activeAlarms or clearedAlarms and requests the next-lower id until a reply with id 0 arrives.
 * refreshList builds adapter items from the cached map for the current filter, highest id first,
 * and posts them to the RecyclerView. requestPending keeps one walk at a time; it is cleared at id
 * 0, on hide and on reset.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvent;
import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import protocol.request.ReadAlarmHistoryRequest;
import protocol.response.DeviceMessage;
import protocol.response.ReadAlarmHistoryResponse;
import app.eventlog.AlarmListAdapter;
import app.tracking.AnalyticsLogger;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.communication.cdf.AlarmDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AlarmsFragment extends AbstractCaseFragment implements Connection.Listener {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Cached history replies keyed by alarm id, filled from background threads; refreshList, reset
     * and AlarmEventRunnable lock on the map object while using it.
     */
    public final HashMap<Long, ReadAlarmHistoryResponse> activeAlarms = new HashMap<>();
    public final HashMap<Long, ReadAlarmHistoryResponse> clearedAlarms = new HashMap<>();
    /** RecyclerView holding alarms. */
    public RecyclerView recyclerView;
    /** RecyclerView adapter for alarms. */
    public AlarmListAdapter adapter;
    /** Spinner shown while list is not yet loaded. */
    public View spinner;
    /** Button to clear all alarms. */
    public TextView clearAlarmsButton;
    /** Flag to prevent multiple executions of request alarms thread. */
    public boolean requestPending;
    /** Last requested event id. */
    public long lastRequestedEventId;

    /**
     * Flag which filter is selected.
     */
    public boolean showActive = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarms, container, false /* attach ? */);
    }

    /**
     * Hiding unsubscribes and showing resubscribes through AlarmSubscriptionRunnable on a new
     * thread; the clear button is re-checked against the definition file only when the fragment
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        new Thread(new AlarmSubscriptionRunnable(this, hidden)).start();
        if (!hidden) {
            updateClearButton();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts a walk on resume unless one is already running; requestAlarms also checks
        // visibility, activity state and connection.
        if (!requestPending) {
            requestAlarms();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        spinner = view.findViewById(R.id.spinner);
        clearAlarmsButton = view.findViewById(R.id.clear_alarms_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AlarmListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Show list only if Connection is valid
        if (App.getCurrentConnection() != null) {
            // Registering here is what routes replies to onResponse; AlarmSubscriptionRunnable
            // removes and re-adds this listener on hide and show.
            App.getCurrentConnection().addListener(this);
            AnalyticsEvent switchStateEvent =
                (showActive) ? AnalyticsEvent.ALARMS_ACTIVE : AnalyticsEvent.ALARMS_CLEARED;
            AnalyticsLogger.logScreen(getActivity(), switchStateEvent);
            // Request alarm history
            requestAlarms();
        }
        // Without a connection updateClearButton does nothing, leaving the layout's own look.
        updateClearButton();
    }

    /**
     * Errors are ignored, so a pending walk stays pending until an id-0 reply, a hide or reset.
     */
    @Override
    public void onError(Connection.ConnectionError error, String description) {
    }

    @Override
    public void onResponse(DeviceMessage event) {
        // Outside a walk every reply is dropped; during one, each reply gets its own thread, and
        // AlarmEventRunnable ignores types other than ReadAlarmHistoryResponse.
        if (!requestPending) {
            return;
        }
        new Thread(new AlarmEventRunnable(this, event)).start();
    }

    @Override
    public void refreshTexts() {
        // Get views here and edit text.
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.clear_alarms_button)).setText(R.string.alarms_clear_button);
            ((TextView) view.findViewById(R.id.horizontal_switch_alarm)
                .findViewById(R.id.left_title)).setText(R.string.filter_option_active_alarms);
            ((TextView) view.findViewById(R.id.horizontal_switch_alarm)
                .findViewById(R.id.right_title)).setText(R.string.filter_option_cleared_alarms);
        }
    }

    /**
     * Request list of alarms.
     */
    public final void requestAlarms() {
        // request alarms only if fragment is visible
        Objects.requireNonNull((MainActivity) getActivity());
        // Requests only when the activity is resumed, the fragment is shown, a connection exists
        // and nothing is pending.
        if (MainActivity.isResumed
            && (!isHidden()) && App.getCurrentConnection() != null && !requestPending) {
            // Set before enqueueing so later calls skip starting a second walk; 0xFFFFFFFF tells
            // AlarmEventRunnable this is the first page, and flag 2 is sent for the active filter
            // and 5 for cleared, matching the follow-up requests.
            requestPending = true;
            lastRequestedEventId = 0xFFFFFFFFL;
            int flag = (showActive) ? 2 : 5;
            // Get latest event with id == 0xFFFFFFFF
            App.getCurrentConnection().enqueueRequests(
                new ReadAlarmHistoryRequest(flag)
            );
        }
    }

    /**
     * Update button by feature.
     * Clear button is enabled only if the device supports it.
     */
    public final void updateClearButton() {
        // Update button
        if (App.getCurrentConnection() != null) {
            // Without RESET_ALL_ALARMS in the definition file the click listener is set to null,
            // so the greyed button does nothing on tap.
            if (App.getCurrentConnection().getSettings().definitionFile.containsParameter(ParameterId.RESET_ALL_ALARMS.registerCode/* alarm clear supported */)) {
                clearAlarmsButton.setOnClickListener(new AlarmsClearListener(this));
                clearAlarmsButton.setTextColor(getContext().getColor(android.R.color.white));
                clearAlarmsButton.setBackgroundResource(R.drawable.charcoal_grey_rounded_corners_3);
            } else {
                clearAlarmsButton.setOnClickListener(null);
                clearAlarmsButton.setTextColor(getContext().getColor(R.color.bluish_grey));
                clearAlarmsButton.setBackgroundResource(R.drawable.disabled_button);
            }
        }
    }

    /**
     * Refresh alarm list.
     */
    public final void refreshList() {
        // Item 0 is always the filter switch, so a list with no alarms still has size 1;
        // UpdateListRunnable shows the clear button only for sizes above 1.
        ArrayList<AlarmListAdapter.AlarmItem> items = new ArrayList<>();
        // add filter button into items at 0 index
        items.add(
            new AlarmListAdapter.AlarmItem(
                showActive ? HorizontalSwitchButton.SwitchSide.LEFT : HorizontalSwitchButton.SwitchSide.RIGHT,
                new AlarmFilterListener(this)
            )
        );
        // Without a connection or its settings only the switch item is posted, which empties the
        // visible list.
        if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null) {
            HashMap<Long, ReadAlarmHistoryResponse> sourceList = (showActive) ? activeAlarms : clearedAlarms;
            synchronized (sourceList) {
                // Keys are copied under the lock and sorted descending, so ids 3, 12 and 9 are
                // listed as 12, 9, 3.
                List<Long> keySet = new ArrayList<>(sourceList.keySet());
                Collections.sort(keySet, LongDescendingComparator.INSTANCE);
                for (long id : keySet) {
                    ReadAlarmHistoryResponse historyResponse = sourceList.get(id);
                    // Null entries and entries whose isActive does not match the current filter
                    // are skipped even when found in the filter's map.
                    if (historyResponse == null || historyResponse.isActive() != showActive) {
                        continue;
                    }
                    AlarmDescription alarmDescription =
                        App.getCurrentConnection()
                            .getSettings()
                            .definitionFile.getAlarmDescription(historyResponse.uniqueId);
                    // Alarms missing from the definition file are logged and left out, as are
                    // those whose description reports them not visible for the current settings.
                    if (alarmDescription == null) {
                        Log.w(AnalyticsLogger.trimTag("AlarmsFragment"),
                            "Could not find alarm in CDF: " + historyResponse.uniqueId);
                        continue;
                    }
                    if (alarmDescription.isVisible(App.getCurrentConnection().getSettings())) {
                        items.add(
                            new AlarmListAdapter.AlarmItem(historyResponse, alarmDescription, historyResponse.uniqueId)
                        );
                    }
                }
            }
        }
        // Before onViewCreated has run there is no view, so the built items are dropped.
        if (recyclerView != null) {
            // The adapter swap is posted because refreshList is also called from background
            // threads.
            recyclerView.post(new UpdateListRunnable(this, items));
        }
    }

    /**
     * clear list.
     */
    public void reset() {
        // Each map is cleared under its own lock so a concurrent AlarmEventRunnable cannot see it
        // half cleared; the filter, walk flag and marker are then reset and the list is rebuilt
        // with only the switch item.
        synchronized (activeAlarms) {
            activeAlarms.clear();
        }
        synchronized (clearedAlarms) {
            clearedAlarms.clear();
        }

        showActive = true;
        requestPending = false;
        lastRequestedEventId = 0L;
        refreshList();
    }
}
