/*
 * Reads the alarm record and its description from the intent extras. It then takes the connected
 * controller's settings and definition file and turns them into value rows for a ValueListAdapter
 * in a vertical list. The rows keep a fixed order: the time, the help text, then one row for each
 * value stored with the alarm. Without a current connection the screen closes before any row is
 * built.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.casecontroller.CaseController;
import app.eventlog.ValueListAdapter;
import app.text.TextHelper;
import app.ui.listeners.ToolbarActivity;
import app.util.AppHelper;
import protocol.response.ReadAlarmHistoryResponse;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.AlarmDescription;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One alarm from the alarm list: its text as the title, when it was raised (and cleared), its help
 * text, and the parameter values the controller stored with it.
 */
public class AlarmDetailsActivity extends ToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_details);
        showBackButton();

        ReadAlarmHistoryResponse alarm = (ReadAlarmHistoryResponse) getIntent().getSerializableExtra("ALARM");
        AlarmDescription description = (AlarmDescription) getIntent().getSerializableExtra("ALARM_DESCRIPTION");
        // The title, the value formatting and the units all come from the connection's settings,
        // so with no connection there is nothing to show and the activity finishes.
        if (App.getCurrentConnection() == null) {
            finish();
            return;
        }
        CaseController controller = App.getCurrentConnection().getSettings();
        ControllerDefinitionFile definitionFile = controller.definitionFile;
        setTitle(description.getText(definitionFile));

        List<ValueListAdapter.ValueListItem> items = new ArrayList<>();
        // Times as in the alarm list: the start, and for a cleared alarm "start  -  end".
        String time = AppHelper.formatDateTime(this, AppHelper.toDate(alarm.startTime.getSeconds()));
        if (!alarm.isActive()) {
            time = TextHelper.concat3(time, "  -  ", AppHelper.formatDateTime(this, AppHelper.toDate(alarm.endTime.getSeconds())));
        }
        items.add(new ValueListAdapter.ValueListItem(time));
        // The help text row passes null as its value.
        items.add(new ValueListAdapter.ValueListItem(description.getHelpText(definitionFile), null));

        for (ReadAlarmHistoryResponse.Alarm value : alarm.alarms) {
            // A parameter missing from the definition file shows its bare id and raw value.
            if (!definitionFile.containsParameter(value.id)) {
                items.add(new ValueListAdapter.ValueListItem(String.valueOf(value.id), String.valueOf(value.value)));
                continue;
            }
            // A known parameter gets the controller's formatted value, and the description's text
            // as its label.
            String text = controller.formatValue(value.id, value.value);
            String unit = controller.getUnitText(value.id);
            // An enumerated parameter's value gets no unit. Any other value gets one only when the
            // controller returns a unit text for that parameter.
            if (!definitionFile.getParameterDescription(value.id).isEnumeratedValue() && unit != null) {
                text = TextHelper.concat(text, unit);
            }
            items.add(new ValueListAdapter.ValueListItem(
                    definitionFile.getParameterDescription(value.id).getText(definitionFile), text));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ValueListAdapter(items, 0));
    }
}
