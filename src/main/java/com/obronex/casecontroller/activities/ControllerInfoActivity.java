/*
 * Shows the controller model, code number, software version and the quick-setup parameters that
 * the session's access level may read, refreshed from the device every two seconds. onCreate
 * builds the list of parameter ids from the settings of the current connection. onResume observes
 * those settings, requests the values together with the definition file's visibility parameters,
 * and starts the polling task. Each settings change calls update, which renders through
 * ControllerInfoLoadRunnable only after every needed value has arrived. onPause stops the polling
 * and removes the observer.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvent;
import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import protocol.request.ReadParameterValuesRequest;
import app.ui.listeners.ControllerInfoLoadRunnable;
import app.ui.listeners.ToolbarActivity;
import app.tracking.AnalyticsLogger;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

public class ControllerInfoActivity extends ToolbarActivity implements Observer
{

    public CaseController controllerState;
    public ArrayList<Long> visibleParameterIds;
    public RecyclerView infoList;
    public static final int DEFAULT_FLAG = 0;

    public final ParameterId[] infoFields = {
            ParameterId.CONTROLLER_MODEL,
            ParameterId.CODE_NO,
            ParameterId.SOFTWARE_VERSION
    };
    public final Handler refreshHandler = new Handler();
    /**
     * Reposts itself every 2000 ms, even when there is no connection, until onPause removes it.
     */
    public final Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (App.getCurrentConnection() != null)
            {
                App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new HashSet<>(visibleParameterIds)));
            }

            refreshHandler.postDelayed(refreshTask, 2000);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_info);
        setTitle(R.string.controller_info_title);
        showBackButton();
        // Reads settings from the current connection, which must exist when the screen opens.
        controllerState = App.getCurrentConnection().getSettings();
        visibleParameterIds = new ArrayList<Long>();

        // Add the static info fields.
        for (ParameterId id : infoFields)
        {
            visibleParameterIds.add(Long.valueOf(id.registerCode));
        }

        for (ParameterDescription parameter : controllerState.definitionFile.getQuickSetupParameters())
        {
            visibleParameterIds.add(Long.valueOf(parameter.getUniqueID()));
        }

        // Drop parameters which the current access level can't read.
        var hiddenParameters = new ArrayList<Long>();

        // An id is hidden when its read level exceeds the session's level: a read level of 2 with
        // access level 1 is dropped. Hidden ids are gathered first and removed afterwards, so the
        // list is never changed while it is being iterated.
        for (var parameter : visibleParameterIds)
        {
            if (controllerState.definitionFile.getParameterDescription(parameter).getAccLevelR() >
                controllerState.accessLevel)
            {
                hiddenParameters.add(parameter);
            }
        }

        visibleParameterIds.removeAll(hiddenParameters);
        infoList = findViewById(R.id.recycler_view);
        infoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        infoList.setItemAnimator(new DefaultItemAnimator());
        // Renders at once if all values are already cached; otherwise update waits for the
        // observer.
        update(null, null);
        AnalyticsLogger.logScreen(this, AnalyticsEvent.CONTROLLER_INFO);
    }

    @Override
    public void onPause()
    {
        refreshHandler.removeCallbacks(refreshTask);

        if (App.getCurrentConnection() != null)
        {
            App.getCurrentConnection().getSettings().deleteObserver(this);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (App.getCurrentConnection() == null)
        {
            return;
        }
        App.getCurrentConnection().getSettings().addObserver(this);
        App.getCurrentConnection()
                .enqueueRequests(new ReadParameterValuesRequest(new HashSet<>(visibleParameterIds)),
                        new ReadParameterValuesRequest(controllerState.definitionFile.getVisibilityParameters()));
        // Removing first prevents a second polling loop when onResume runs again.
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, 2000);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Any missing value stops rendering, so the list appears only once everything has been
        // read.
        for (var id : visibleParameterIds)
        {
            if (controllerState.getParameterValue(id) == null)
            {
                return;
            }
        }

        for (var id : controllerState.definitionFile.getVisibilityParameters())
        {
            if (controllerState.getParameterValue(id) == null)
            {
                return;
            }
        }

        infoList.post(new ControllerInfoLoadRunnable(this));
    }
}
