package com.obronex.casecontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.casecontroller.Connection;
import app.eventlog.EventLogAdapter;
import app.ui.listeners.EventLogBadgeSetup;
import app.ui.listeners.EventLogItemUpdater;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UnsupportedEventLogRunnable;
import protocol.request.ReadEventHistoryRequest;
import protocol.response.DeviceMessage;
import protocol.response.GeneralErrorResponse;
import protocol.response.ReadEventHistoryResponse;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.util.HashSet;

/**
 * The controller's event history, newest first. The history is read one event at a time, from the
 * latest id down until the controller answers with the empty record (id 0).
 */
public class EventLogActivity extends ToolbarActivity implements Connection.Listener {
    public EventLogAdapter adapter;
    public View badgeView;
    public TextView loadingText;
    public View loadingSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log);
        setTitle(R.string.main_menu_option_event_log);
        showBackButton();
        // Without a connection there is nothing to read, so the screen closes before the list or
        // the listener is set up.
        if (App.getCurrentConnection() == null) {
            finish();
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new EventLogAdapter();
        recyclerView.setAdapter(adapter);
        loadingText = findViewById(R.id.loading_text);
        loadingSpinner = findViewById(R.id.spinner);

        // The toolbar swaps the filter view in on a post, so its listener and badge are set after.
        View filterView = getLayoutInflater().inflate(R.layout.toolbar_right_filter_button, null);
        attachRightView(filterView);
        filterView.post(new EventLogBadgeSetup(this, filterView));

        // The listener is added before the first request, so the first response cannot arrive with
        // nobody listening.
        App.getCurrentConnection().addListener(this);
        // Starts at the latest event (id 0xFFFFFFFF).
        App.getCurrentConnection().enqueueRequests(new ReadEventHistoryRequest());
    }

    @Override
    public void onDestroy() {
        // The connection may be gone by now, and then there is no listener left to remove.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 42 is the filter screen (EventLogFilterClick).
        if (requestCode == 42 && resultCode == RESULT_OK) {
            // The returned set replaces the adapter's selection before applyFilter runs over the
            // list again.
            adapter.enabledTypes = (HashSet<ReadEventHistoryResponse.EventType>) data.getSerializableExtra(
                    "com.obronex.casecontroller.activities.EXTRA_SELECTED_FILTER_OPTIONS");
            adapter.applyFilter();
            // -1 means every type is selected, so no badge is shown.
            int badgeNum = data.getIntExtra("com.obronex.casecontroller.activities.EXTRA_BADGE_NUM", -1);
            ((TextView) badgeView).setText(String.valueOf(badgeNum));
            badgeView.setVisibility(badgeNum == -1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResponse(DeviceMessage response) {
        // View changes below go through post, so they run on the main thread whatever thread the
        // response came on.
        if (response instanceof ReadEventHistoryResponse) {
            ReadEventHistoryResponse entry = (ReadEventHistoryResponse) response;
            if (entry.eventId == 0) {
                // The empty record ends the history.
                loadingSpinner.post(() -> {
                    loadingSpinner.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                });
                return;
            }
            // The next request is queued right after the row is posted, so reading goes on while
            // the list updates.
            loadingText.post(new EventLogItemUpdater(this, entry, true));
            // Ask for the next older event; e.g. after event 12 comes the request for 11.
            App.getCurrentConnection().enqueueRequests(new ReadEventHistoryRequest(entry.eventId - 1));
        } else if (response instanceof GeneralErrorResponse) {
            // A controller without an event log answers the history request with an error.
            loadingText.post(new UnsupportedEventLogRunnable(this));
        }
    }

    /**
     * Connection errors are not handled here; the spinner stays until the empty record or an error
     * response arrives.
     */
    @Override
    public void onError(Connection.ConnectionError error, String details) {
    }
}
