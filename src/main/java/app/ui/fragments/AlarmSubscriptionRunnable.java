package app.ui.fragments;

import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

public final class AlarmSubscriptionRunnable implements Runnable {
    public final AlarmsFragment fragment;
    public final boolean unsubscribe;

    @Override
    public final void run() {
        AlarmsFragment alarmsFragment = this.fragment;
        boolean isVisibleToUser = this.unsubscribe;
        Objects.requireNonNull(alarmsFragment);
        if (App.getCurrentConnection() != null) {
            // A true flag stops: pending is cleared so a later requestAlarms can start, and the
            // listener is detached.
            if (isVisibleToUser) {
                alarmsFragment.requestPending = false;
                App.getCurrentConnection().removeListener(alarmsFragment);
                return;
            }
            // The listener is added before any request is enqueued, so replies are not missed.
            App.getCurrentConnection().addListener(alarmsFragment);
            App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(new ParameterValue(1056771L, Integer.valueOf(1))));
            // The list is redrawn from stored maps before new history is requested.
            alarmsFragment.refreshList();
            alarmsFragment.requestAlarms();
        }
    }

    public AlarmSubscriptionRunnable(AlarmsFragment alarmsFragment, boolean z) {

        this.fragment = alarmsFragment;
        this.unsubscribe = z;
    }
}
