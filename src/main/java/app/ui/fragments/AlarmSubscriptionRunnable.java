/*
 * Runs on a background thread started whenever the alarms fragment is hidden or shown. Hiding
 * removes the fragment as connection listener and clears requestPending so a later show can start
 * a fresh walk. Showing re-adds it, writes 1 to the MUTE_ALARM parameter, rebuilds the list and
 * requests alarm history. Nothing happens without a current connection.
 */
package app.ui.fragments;

import app.casecontroller.ParameterId;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

public final class AlarmSubscriptionRunnable implements Runnable {
    public final AlarmsFragment alarmsFragment;
    public final boolean unsubscribe;

    @Override
    public final void run() {
        Objects.requireNonNull(alarmsFragment);
        if (App.getCurrentConnection() != null) {
            if (unsubscribe) {
                alarmsFragment.requestPending = false;
                App.getCurrentConnection().removeListener(alarmsFragment);
                return;
            }
            App.getCurrentConnection().addListener(alarmsFragment);
            App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(new ParameterValue(ParameterId.MUTE_ALARM.registerCode, Integer.valueOf(1))));
            alarmsFragment.refreshList();
            alarmsFragment.requestAlarms();
        }
    }

    public AlarmSubscriptionRunnable(AlarmsFragment alarmsFragment, boolean unsubscribe) {

        this.alarmsFragment = alarmsFragment;
        this.unsubscribe = unsubscribe;
    }
}
