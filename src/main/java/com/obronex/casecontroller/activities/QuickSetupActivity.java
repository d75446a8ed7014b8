/*
 * Shows the quick-setup parameters of the current controller as a list, leaving out those the
 * current access level may not read, and keeps the list current while resumed. onCreate fixes the
 * parameter list. onResume starts observing the shared CaseController, requests a first read of
 * the values and the visibility parameters, and starts a 2000 ms polling loop; onPause undoes
 * both. Observer notifications rebuild the list through QuickSetupRefresher only once every listed
 * value and every visibility parameter has a value.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.LogCategory;
import app.casecontroller.CaseController;
import protocol.request.ReadParameterValuesRequest;
import app.eventlog.OptionListAdapter;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.QuickSetupParameterClickListener;
import app.ui.listeners.QuickSetupRefresher;
import app.ui.listeners.ToolbarActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class QuickSetupActivity extends ToolbarActivity implements Observer {

    /**
     * Created on the thread that builds the activity, so refreshTask also runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Reposts itself 2000 ms after each run, so polling continues until onPause removes it.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            QuickSetupActivity.this.readParameters();
            handler.postDelayed(refreshTask, 2000);
        }
    };

    public RecyclerView recyclerView;

    /**
     * Captured once in onCreate; refreshList instead fetches the settings from the current
     * connection on each call.
     */
    public CaseController deviceState;
    public UUID analyticsSessionId;
    public ArrayList<Long> parameterIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_setup);

        this.setTitle(R.string.quick_setup_title);
        this.showBackButton();

        deviceState = App.getCurrentConnection().getSettings();

        parameterIds = new ArrayList<>();
        for (ParameterDescription parameterDescription : deviceState.definitionFile.getQuickSetupParameters()) {
            parameterIds.add(parameterDescription.getUniqueID());
        }
        List<Long> parametersToRemove = new ArrayList<>();// But remove any that can't be read with the current access level
        for (long parameterId : parameterIds) {
            // A parameter is kept when its read level is at most the access level: with access
            // level 1, read level 2 is removed and read level 1 stays. Removals are collected
            // first because the list can't be changed while it is being iterated.
            if (deviceState.definitionFile.getParameterDescription(parameterId).getAccLevelR() > deviceState.accessLevel) {
                parametersToRemove.add(parameterId);
            }
        }
        parameterIds.removeAll(parametersToRemove);


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Draws the list at once if every value is already cached; otherwise the list stays empty
        // until a notification completes the set.
        update(null, null);

        // The session ID is kept so that onDestroy ends this same session.
        analyticsSessionId = AnalyticsLogger.getInstance().startSession(LogCategory.QUICK_SETUP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsLogger.getInstance().endSession(analyticsSessionId);
    }

    @Override
    public void onPause() {
        // Removes the observer from the current connection's settings, so no rebuild is posted
        // while paused.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().getSettings().deleteObserver(this);
        }

        handler.removeCallbacks(refreshTask); //Stops the handler from reposting itself

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a connection, nothing is observed or polled while resumed.
        if (App.getCurrentConnection() == null) {
            return;
        }
        App.getCurrentConnection().getSettings().addObserver(this);
        // Visibility parameters are read here because isVisible and the completeness check in
        // update depend on them; later polls re-read only the quick-setup IDs.
        App.getCurrentConnection().enqueueRequests(
                new ReadParameterValuesRequest(new HashSet<>(parameterIds)),
                new ReadParameterValuesRequest(deviceState.definitionFile.getVisibilityParameters()));
        // Clearing first keeps a single polling chain if a task is still queued.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 2000);
        // Shows the cached values now, without waiting for the read replies.
        refreshList();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Returns on the first parameter without a value, so a partial set never triggers a
        // rebuild.
        for (long parameterId : parameterIds) {
            if (deviceState.getParameterValue(parameterId) == null) {
                return;
            }
        }
        for (long visibilityParamId : deviceState.definitionFile.getVisibilityParameters()) {
            if (deviceState.getParameterValue(visibilityParamId) == null) {
                return;
            }
        }

        // Notifications may arrive on another thread, so the rebuild is posted to the list's UI
        // thread.
        recyclerView.post(new QuickSetupRefresher(this));
    }

    /**
     * Builds a new adapter from only the parameters that are visible under the current values.
     * Each row holds the parameter text, its current value and whether the access level allows
     * writing it.
     */
    public final void refreshList() {
        CaseController caseController = App.getCurrentConnection().getSettings();

        ArrayList<OptionListAdapter.OptionItem> quickParameters = new ArrayList<>();
        for (long parameterId : parameterIds) {
            ParameterDescription parameterDescription = caseController.definitionFile.getParameterDescription(parameterId);
            if (parameterDescription.isVisible(caseController)) {
                // The default display is the value and its unit, joined by a space.
                String currentValue = caseController.getDisplayTextWithUnit(parameterDescription.getUniqueID(), " ");

                if (parameterDescription.isEnumeratedValue()) {
                    EnumerationDescription enumeration = caseController.definitionFile.getEnumerationFromParameter(parameterDescription.getUniqueID());

                    // For enumerated parameters, the display becomes the text of the entry whose
                    // value equals the integer read. If the value is not an Integer or no entry
                    // matches, the unit text stays.
                    for (EnumerationDescription.EnumerationValue value : enumeration.getValues(caseController)) {

                        Object setpoint = caseController.readValue(parameterDescription.getUniqueID());
                        if (setpoint instanceof Integer) {
                            int setpointValue = (int) setpoint;
                            if (value.getValue() == setpointValue) {
                                currentValue = value.getText(caseController.definitionFile);
                                break;
                            }
                        }
                    }
                }

                // Rows with no display text are skipped.
                if (currentValue != null) {
                    // A row is editable when the write level is at most the access level.
                    quickParameters.add(new OptionListAdapter.OptionItem(parameterDescription.getText(caseController.definitionFile), currentValue, parameterDescription.getAccLevelW() <= caseController.accessLevel, new QuickSetupParameterClickListener(this, parameterDescription)));
                }
            } else {
                parameterDescription.getUniqueID();
            }
        }
        OptionListAdapter optionListAdapter = new OptionListAdapter(this);
        optionListAdapter.options = quickParameters;
        // Replacing the adapter redraws the whole list on each refresh.
        recyclerView.setAdapter(optionListAdapter);
    }

    /**
     * Polls only the quick-setup IDs, and does nothing without a connection.
     */
    private void readParameters() {
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().enqueueRequests(
                    new ReadParameterValuesRequest(new HashSet<>(parameterIds)));
        }
    }
}
