package app.ui.fragments;

import android.os.Handler;
import android.view.View;

import app.analytics.LogCategory;
import protocol.request.WriteParameterValuesRequest;
import app.protocol.request.parameter.ParameterValue;
import app.tracking.AnalyticsLogger;

import com.obronex.casecontroller.utils.App;

/**
 * Clears all alarms by writing 1 to one parameter, empties the list right away and reloads from
 * the controller 2000 ms later.
 */
public final class AlarmsClearListener implements View.OnClickListener {
    public final AlarmsFragment alarmsFragment;

    @Override public final void onClick(View view) {
        AlarmsFragment alarmsFragment = this.alarmsFragment;
        AnalyticsLogger.logEvent(LogCategory.ALARMS, "Tap Clear", null);
        ParameterValue p = new ParameterValue(1054844L, 1);
        // Throws if no connection is open.
        App.getCurrentConnection().sendRequests(new WriteParameterValuesRequest(p));
        alarmsFragment.clearButton.setVisibility(View.INVISIBLE);
        alarmsFragment.alarmsView.setVisibility(View.INVISIBLE);
        alarmsFragment.emptyView.setVisibility(View.VISIBLE);
        alarmsFragment.alarmsCleared = false;
        alarmsFragment.refreshAlarms();
        // Ids are cleared after refreshAlarms, so that refresh still sees the old ids.
        alarmsFragment.alarmIds.clear();
        (new Handler()).postDelayed(() -> alarmsFragment.reloadAlarms(), 2000L);
    }

    public AlarmsClearListener(AlarmsFragment alarmsFragment) { this.alarmsFragment = alarmsFragment; }
}
