/*
 * Handles a tap on the defrost button: it logs a start or stop event and writes 1 to the stop or
 * start parameter chosen by stopRequested. It then asks the fragment to read its parameters again.
 * The choice is fixed when DashboardUpdater builds the listener, and each refresh replaces the
 * listener with one matching the current state.
 */
package app.ui.fragments;

import android.view.View;

import app.analytics.LogCategory;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import app.tracking.AnalyticsLogger;

import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

public final class DefrostClickListener implements View.OnClickListener {
    public final ControlsFragment controller;
    public final boolean stopRequested;

    public final ParameterDescription stopDescription;

    public final ParameterDescription startDescription;

    public DefrostClickListener(final ControlsFragment controller, boolean stopRequested, ParameterDescription stopDescription, ParameterDescription startDescription) {
        this.controller = controller;
        this.stopRequested = stopRequested;
        this.stopDescription = stopDescription;
        this.startDescription = startDescription;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsLogger.logEvent(LogCategory.CONTROLS, "Defrost " + (stopRequested ? "Stop" : "Start"), null);
        // Without a connection nothing is written.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(
                    new ParameterValue(stopRequested ? stopDescription.getUniqueID() : startDescription.getUniqueID(), 1)));
        }
        // Runs even without a connection, after any write has been queued.
        controller.requestParameters();
    }
}
