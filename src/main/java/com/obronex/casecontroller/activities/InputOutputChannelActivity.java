/*
 * Lists the input or output channels of one IO type, chosen by an intent extra, for the controller
 * of the current connection. monitoredIds collects the function-variable parameter of each IO
 * config in the type's category, plus the main switch for output types; displayedIds is rebuilt on
 * each update from the main switch and, for each channel whose function value resolves to a
 * virtual IO, its value parameter and its override or calibration parameter. onCreate requests the
 * monitored values, and the controller then calls update as an Observer. Update waits until every
 * monitored value is present, builds displayedIds, requests them once, and posts UpdateRunnable
 * only when every displayed value has arrived. While the screen is resumed a poll re-requests both
 * lists.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UpdateRunnable;
import app.eventlog.IoChannelAdapter;
import protocol.request.ReadParameterValuesRequest;
import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.IOConfigDescription;
import com.obronex.casecontroller.communication.cdf.IOType;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.VirtualIODescription;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

public class InputOutputChannelActivity extends ToolbarActivity implements Observer {
    public static final int DEFAULT_INDEX = 0;

    public final IoChannelAdapter adapter = new IoChannelAdapter();
    public CaseController caseController;
    public RecyclerView recyclerView;

    /**
     * Values needed to decide which channels exist and which parameters they show.
     */
    public final ArrayList<Long> monitoredIds = new ArrayList<>();
    /**
     * Cleared and refilled on every complete update.
     */
    public final ArrayList<Long> displayedIds = new ArrayList<>();

    /**
     * Lets update request the displayed ids itself only once; later refreshes come from the poll.
     */
    public boolean firstUpdate = true;

    /**
     * The poll sends nothing while less than 2000 ms have passed since this time.
     */
    public Date lastActivityTime = new Date();
    public IOType ioType;
    public Handler handler = new Handler();
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Both lists are copied into new HashSets, which also drops duplicate ids.
            if (new Date().getTime() - lastActivityTime.getTime() > 2000) {
                if (App.getCurrentConnection() != null) {
                    App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new HashSet<Long>(monitoredIds)),
                            new ReadParameterValuesRequest(new HashSet<Long>(displayedIds)));
                }
            }
            // Reschedules itself every 1000 ms even when nothing was sent; onPause removes it.
            handler.postDelayed(pollRunnable, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_output_channel);
        setTitle(R.string.io_title);
        showBackButton();

        // Null when the extra is missing, which closes the screen.
        ioType = (IOType) getIntent().getSerializableExtra("IO_TYPE");

        if (ioType == null) {
            finish();
            return;
        }

        // Each IO type replaces the generic io_title with its own.
        switch (ioType) {
            case AI:
                setTitle(R.string.io_ai_title);
                break;
            case DO:
                setTitle(R.string.io_do_title);
                break;
            case AO:
                setTitle(R.string.io_ao_title);
                break;
            case DI:
                setTitle(R.string.io_di_title);
                break;
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Output channels
        if (ioType == IOType.DO || ioType == IOType.AO) {
            // Only output types watch the main switch before showing anything.
            monitoredIds.add(ParameterId.MAIN_SWITCH.registerCode);
        }

        // Checked before any settings are read, since everything below goes through the
        // connection.
        if (App.getCurrentConnection() == null) {
            finish();
            return;
        }

        caseController = App.getCurrentConnection().getSettings();
        // Registered so changes to the settings call update; onDestroy unregisters it.
        caseController.addObserver(this);

        ControllerDefinitionFile definitionFile = caseController.definitionFile;
        // Config entries whose function variable has no parameter description are left out.
        for (IOConfigDescription ioConfig : definitionFile.getIOConfigForCategory(ioType.getCategory())) {
            ParameterDescription parameterDescription = definitionFile.getParameterDescriptionFromIdx(ioConfig.getIOFunctionVarIdx());
            if (parameterDescription != null) {
                monitoredIds.add(parameterDescription.getUniqueID());
            }
        }

        // Visibility parameters are requested alongside the monitored values.
        App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new HashSet<Long>(caseController.definitionFile.getVisibilityParameters())),
                new ReadParameterValuesRequest(new HashSet<Long>(monitoredIds)));

        // Called once directly with nulls, so values that are already present are used without
        // waiting for a notification.
        update(null, null);
    }

    @Override
    public void onDestroy() {
        // Stops observing the controller, which would otherwise keep this screen and its updates.
        if (caseController != null) {
            caseController.deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps repeated resumes from running two polling loops.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 1000);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Any monitored value not read yet stops the update; a later notification retries.
        for (Long monitorId : monitoredIds) {
            if (caseController.getParameterValue(monitorId) == null) {
                return;
            }
        }
        displayedIds.clear();
        // The main switch always comes first in the displayed list, for every IO type.
        displayedIds.add(ParameterId.MAIN_SWITCH.registerCode);

        ControllerDefinitionFile definitionFile = caseController.definitionFile;

        for (IOConfigDescription ioConfig : definitionFile.getIOConfigForCategory(ioType.getCategory())) {
            ParameterDescription parameterDescription = definitionFile.getParameterDescriptionFromIdx(ioConfig.getIOFunctionVarIdx());
            if (parameterDescription == null) {
                continue;
            }

            // Only enumerated function parameters can lead to a virtual IO; other channels add
            // nothing.
            if (parameterDescription.isEnumeratedValue()) {
                // The stored value is cast to Integer and unboxed before the enumeration lookup.
                int value = (Integer) caseController.readValue(parameterDescription.getUniqueID());

                EnumerationDescription enumerationDescription = definitionFile.getEnumerationFromParameter(parameterDescription.getUniqueID());
                EnumerationDescription.EnumerationValue enumeration = enumerationDescription.getValue(value, caseController);


                if (enumeration == null) {
                    continue;
                }

                // The enumeration entry's value selects the virtual IO description.
                VirtualIODescription virtualIO = definitionFile.getVirtualIO(enumeration.getValue());
                if (virtualIO == null) {
                    continue;
                }

                ParameterDescription valueParameter = definitionFile.getParameterDescriptionFromIdx(virtualIO.getParamIdx());
                if (valueParameter != null) {
                    displayedIds.add(valueParameter.getUniqueID());
                }

                // Fall back to the calibration variable when there is no override variable
                int overrideVarIdx = virtualIO.getOverrideVarIdx();
                // -1 marks a missing variable: an override of -1 with calibration 12 uses 12, and
                // if both are -1 nothing is added.
                if (overrideVarIdx == -1) {
                    overrideVarIdx = virtualIO.getCalibrateVarIdx();
                }

                if (overrideVarIdx != -1) {
                    ParameterDescription overrideParameterDefinition = definitionFile.getParameterDescriptionFromIdx(overrideVarIdx);
                    if (overrideParameterDefinition != null) {
                        displayedIds.add(overrideParameterDefinition.getUniqueID());
                    }
                }
            }
        }

        if (firstUpdate) {
            firstUpdate = false;
            // Asks for the newly found ids once; their arrival triggers another update.
            App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new HashSet<Long>(displayedIds)));
        }

        // Nothing is shown until every displayed value, including the main switch, has been read.
        for (Long displayedId : displayedIds) {
            if (caseController.getParameterValue(displayedId) == null) {
                return;
            }
        }
        // The refresh runs later from the recycler view's message queue, not inside update.
        recyclerView.post(new UpdateRunnable(this));
    }
}
