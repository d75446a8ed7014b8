/*
 * Handles a tap on the clear-alarms button. It logs the tap and queues a write that resets all
 * alarms on the current connection. It then hides the list and button behind the spinner,
 * refreshes the list, empties the active-alarm set under its lock, and asks for alarms again two
 * seconds later.
 */
package app.ui.fragments;

import android.os.Handler;
import android.view.View;

import app.analytics.LogCategory;
import app.casecontroller.ParameterId;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import app.tracking.AnalyticsLogger;

import com.obronex.casecontroller.utils.App;

public final class AlarmsClearListener implements View.OnClickListener {
    public final AlarmsFragment alarmsFragment;

    @Override public final void onClick(View view) {
        AnalyticsLogger.logEvent(LogCategory.ALARMS, "Tap Clear", null);
        // Writing 1 to this register is the reset request. The write is only queued, not awaited,
        // so the alarm read is delayed below to come after it.
        ParameterValue p = new ParameterValue(ParameterId.RESET_ALL_ALARMS.registerCode, 1);
        App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(p));
        alarmsFragment.clearAlarmsButton.setVisibility(View.INVISIBLE);
        alarmsFragment.recyclerView.setVisibility(View.INVISIBLE);
        alarmsFragment.spinner.setVisibility(View.VISIBLE);
        // The flag is cleared before refreshList so the refresh and the delayed requestAlarms call
        // start with no request marked as pending.
        alarmsFragment.requestPending = false;
        alarmsFragment.refreshList();
        // Ids are cleared after refreshList, so that refresh still sees the old ids.
        synchronized (alarmsFragment.activeAlarms) {
            alarmsFragment.activeAlarms.clear();
        }
        (new Handler()).postDelayed(() -> alarmsFragment.requestAlarms(), 2000L);
    }

    public AlarmsClearListener(AlarmsFragment alarmsFragment) { this.alarmsFragment = alarmsFragment; }
}
