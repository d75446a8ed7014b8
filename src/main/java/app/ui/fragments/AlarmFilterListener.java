/*
 * Reacts to the alarm filter switch: the left side selects active alarms and the right side
 * cleared ones. It logs the matching analytics screen, asks for a new history walk (skipped while
 * one is pending), and rebuilds the list from the cached map.
 */
package app.ui.fragments;

import app.analytics.AnalyticsEvent;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

public final class AlarmFilterListener implements HorizontalSwitchButton.StateListener {
    public final AlarmsFragment alarmsFragment;

    @Override
    public final void onSwitchSide(HorizontalSwitchButton.SwitchSide switchSide) {
        alarmsFragment.showActive = switchSide == HorizontalSwitchButton.SwitchSide.LEFT;
        AnalyticsEvent analyticsEvent = alarmsFragment.showActive ? AnalyticsEvent.ALARMS_ACTIVE : AnalyticsEvent.ALARMS_CLEARED;
        AnalyticsLogger.logScreen(alarmsFragment.getActivity(), analyticsEvent);
        alarmsFragment.requestAlarms();
        alarmsFragment.refreshList();
    }

    public AlarmFilterListener(AlarmsFragment alarmsFragment) {

        this.alarmsFragment = alarmsFragment;
    }
}
