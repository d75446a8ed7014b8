package com.obronex.casecontroller.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlog.EventLogFilterAdapter;
import app.ui.listeners.FilterApplyListener;
import app.ui.listeners.GraphFilterCancelClick;
import protocol.response.ReadEventHistoryResponse;

import com.obronex.akconnect.R;

import java.util.HashSet;

/**
 * Lets the user pick which event types the event log shows. The selection set comes from the
 * event log and is changed in place by the rows; FilterApplyListener returns it.
 */
public class EventLogFilterActivity extends AppCompatActivity {
    public EventLogFilterAdapter filterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log_filter);

        // Both extras come from the event log; getSerializableExtra gives null for one that is
        // missing.
        ReadEventHistoryResponse.EventType[] options = (ReadEventHistoryResponse.EventType[]) getIntent()
                .getSerializableExtra("com.obronex.casecontroller.activities.EXTRA_FILTER_OPTIONS");
        HashSet<ReadEventHistoryResponse.EventType> selected = (HashSet<ReadEventHistoryResponse.EventType>) getIntent()
                .getSerializableExtra("com.obronex.casecontroller.activities.EXTRA_SELECTED_FILTER_OPTIONS");
        // Without a selection there is nothing to filter, so the screen closes.
        if (options == null || selected == null) {
            finish();
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the same set object the rows change, and that object is what goes back
        // on save.
        filterAdapter = new EventLogFilterAdapter(options, selected);
        recyclerView.setAdapter(filterAdapter);

        // Close and cancel share one listener; only save goes through FilterApplyListener.
        findViewById(R.id.close_button).setOnClickListener(new GraphFilterCancelClick(this));
        findViewById(R.id.cancel_button).setOnClickListener(new GraphFilterCancelClick(this));
        findViewById(R.id.save_button).setOnClickListener(new FilterApplyListener(this));
    }
}
