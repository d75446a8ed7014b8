/*
 * Drives a dashboard screen that switches between disconnected and connected content, builds one
 * inflated view per case description from the connection's CaseController, and fills those views
 * with formatted parameter values. Lifecycle callbacks register the fragment as an observer of the
 * controller and as a listener on the connection. Each controller change posts runnables that
 * refresh the status icons, case views and graph. For graph data, each call to requestGraphData
 * enqueues only the first request whose result is still missing: device time, log services,
 * parameter list, then the log range. Device responses are handed to DataUpdateRunnable on a new
 * thread.
 */
package app.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.analytics.LogCategory;
import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import protocol.request.ParameterListInfoRequest;
import protocol.request.ReadLogDataRequest;
import protocol.request.ReadLogServicesRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.response.DeviceMessage;
import protocol.response.LogReadDataResponse;
import protocol.response.ReadLogItemsResponse;
import app.util.AppHelper;
import app.tracking.AnalyticsLogger;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.ViewDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.GraphView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Dashboard screen: shows case views and a log graph for the current connection, and keeps an
 * analytics session open in analyticsSessionId while it is shown. It observes the connection's
 * CaseController and listens for device responses.
 */
public class DashboardFragment extends AbstractCaseFragment implements Observer, Connection.Listener {
    public static final int DEFAULT_STATE = 0;
    /**
     * One inflated case view per entry of settings.getCaseViews(), at the same index; it starts
     * empty, so updateCaseStatus does nothing before buildCaseViews has run.
     */
    public View[] caseViews = new View[0];
    /**
     * Null means no session is open; the start and end helpers set and clear it, and callers test
     * it to avoid opening a second session or ending none.
     */
    public UUID analyticsSessionId;
    /**
     * Device time in epoch seconds from the last successful requestGraphData; requestGraphRange
     * uses it as the end of the requested log range.
     */
    public long lastTimestamp;
    /**
     * Cleared and then set inside setVisibleState, under the fragment's lock, around the call to
     * requestGraphData.
     */
    public boolean loadPending;
    /**
     * Bound to the looper of the thread that created the fragment; refreshTask reschedules itself
     * through it.
     */
    public final Handler handler = new Handler();
    public boolean isRefreshing;
    /**
     * Chosen as the first entry of settings.logItems; its item and parameter ids go into the log
     * data request, and while it is null no log data is requested.
     */
    public ReadLogItemsResponse.LogItem logItem;
    /**
     * Unique ids of every parameter shown in any case view, rebuilt by buildCaseViews and read
     * again on each refresh; being a set, a parameter used by several case views is requested
     * once.
     */
    public final HashSet<Long> tagUniqueIds = new HashSet<>();

    public final HashMap<Long, LogReadDataResponse.LogDataItem> parameterValues = new HashMap<>();
    /**
     * Daylight saving shift in seconds, subtracted from the start of the graph range; this first
     * value is the zone's DST savings whether or not DST is in effect now, until updateDstOffset
     * replaces it.
     */
    public int dstOffset = Calendar.getInstance().getTimeZone().getDSTSavings() / 1000;

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Hiding closes the analytics session and showing opens one, each only when needed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (analyticsSessionId != null) {
                endAnalyticsSession();
            }
        } else {
            if (analyticsSessionId == null) {
                startAnalyticsSession();
            }
        }
    }

    /**
     * Unregisters from the controller and the connection, undoing onResume; the session is kept
     * across a pause while a connection exists.
     */
    @Override
    public void onPause() {
        if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null) {
            App.getCurrentConnection().getSettings().deleteObserver(this);
        }
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().removeListener(this);
        }

        //release connection if getCurrentConnection = null
        if (analyticsSessionId != null && App.getCurrentConnection() == null) {
            endAnalyticsSession();
        }

        super.onPause();
    }

    /**
     * Recomputes the DST offset, registers as controller observer (which also runs update at
     * once), reopens the session if needed, and adds the connection listener only when a
     * controller exists, matching the checks in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDstOffset();
        registerObserver();
        if (analyticsSessionId == null) {
            startAnalyticsSession();
        }

        Connection connection = App.getCurrentConnection();
        if (connection != null && connection.getSettings() != null) {
            connection.addListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts in the disconnected layout; connected content is shown later by
        // setVisibleState(true).
        view.findViewById(R.id.connected_content).setVisibility(View.GONE);
        view.findViewById(R.id.disconnected_content).setVisibility(View.VISIBLE);

        final FragmentActivity activity = getActivity();

        view.findViewById(R.id.connect_button).setOnClickListener(new ConnectClickListener(this, activity));
        view.findViewById(R.id.graph_expand_button).setOnClickListener(new GraphButtonListener(this, activity));

        // Opens a session unless one is already held.
        if (analyticsSessionId == null) {
            startAnalyticsSession();
        }
        updateDstOffset();

        setVisibleState(false);
    }

    /**
     * Reapplies localized strings to the static labels, then runs update so the dynamic texts are
     * rebuilt too; nothing happens before the view exists.
     */
    @Override
    public void refreshTexts() {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.graph_title)).setText(R.string.dashboard_connected_graph_label);
            ((TextView) getView().findViewById(R.id.disconnected_press_bluetooth_title)).setText(R.string.dashboard_disconnected_press_bluetooth_title);
            ((TextView) getView().findViewById(R.id.disconnected_press_bluetooth_description)).setText(R.string.dashboard_disconnected_press_bluetooth_description);
            ((TextView) getView().findViewById(R.id.connect_button)).setText(R.string.dashboard_disconnected_connect_button);
            update(null, null);
        }
    }

    /**
     * Returns null when there is no connection or controller, or either parameter has not been
     * read yet; requestGraphData treats null as the signal to read both first.
     */
    public final Date getDeviceDateTime() {
        Connection connection = App.getCurrentConnection();
        if (connection == null) return null;

        CaseController controller = connection.getSettings();
        if (controller == null) return null;

        // device date and time parameters
        final Object date = controller.readValue(ParameterId.CURRENT_TIME.registerCode);
        final Object time = controller.readValue(ParameterId.DAYLIGHT_SAVING.registerCode);

        if (date == null || time == null) {
            return null;
        }

        return AppHelper.combineDateTime(date, time);
    }

    /**
     * Clearing the id after ending lets the null checks elsewhere start a fresh session later, and
     * keeps a second call from ending the same session twice.
     */
    public void endAnalyticsSession() {
        if (analyticsSessionId != null) {
            AnalyticsLogger.getInstance().endSession(analyticsSessionId);
            analyticsSessionId = null;
        }
    }


    /**
     * Each response starts its own thread running DataUpdateRunnable, so this callback returns at
     * once and several responses can be processed at the same time.
     */
    @Override
    public void onResponse(final DeviceMessage message) {
        new Thread(new DataUpdateRunnable(this, message)).start();
    }

    @Override
    public void onError(Connection.ConnectionError error, final String message) {
    }

    /**
     * Requests the graph log data, reading the device time first when it is not known yet.
     */
    public final void requestGraphData() {
        final Date dateNow = getDeviceDateTime();
        if (dateNow != null) {
            // Milliseconds to seconds by integer division, e.g. 90500 ms becomes 90 s.
            lastTimestamp = (dateNow.getTime() / 1000);

            if (getView() != null) {
                GraphView graphView = getView().findViewById(R.id.graph_view);
                // Both ends of the graph's range are set to the device time before any log data
                // arrives.
                graphView.setTimeRange(3, lastTimestamp, lastTimestamp);
            }

            // A non-null device time implies a current connection with a controller, so these
            // calls are not null-checked. Only one prerequisite is requested per call, so a later
            // call is needed to move to the next step.
            CaseController settings = App.getCurrentConnection().getSettings();
            if (settings.logMethodIds == null) {
                App.getCurrentConnection().enqueueRequests(new ReadLogServicesRequest());
            } else if (settings.logItems == null) {
                App.getCurrentConnection().enqueueRequests(new ParameterListInfoRequest(65535, 0));
            } else {
                logItem = App.getCurrentConnection().getSettings().logItems[0];
                // Asks for the last six hours: 6 * 60 * 60 = 21600 seconds before the device time.
                requestGraphRange(lastTimestamp - 6 * 60 * 60);
            }
        } else {
            // Without device time, both time parameters are read; the graph request has to be made
            // again once they arrive.
            final ParameterId[] ids = new ParameterId[2];
            ids[0] = ParameterId.CURRENT_TIME;
            ids[1] = ParameterId.DAYLIGHT_SAVING;
            App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(ids));
        }
    }

    /**
     * The parameter shadows the field, so the range starts at the argument minus dstOffset and
     * ends at the field. E.g. field 100000, argument 100000 - 21600 = 78400 and dstOffset 3600
     * give a range from 74800 to 100000. Nothing is requested without a log item or a connection.
     */
    public final synchronized void requestGraphRange(long lastTimestamp) {
        if (logItem != null) {
            int serviceId = logItem.itemId;
            long paramId = logItem.parameterId;
            if (App.getCurrentConnection() != null) {
                App.getCurrentConnection().enqueueRequests(new ReadLogDataRequest(
                        serviceId,
                        paramId,
                        AppHelper.toEpochSeconds(AppHelper.toDate(lastTimestamp - dstOffset)),
                        AppHelper.toEpochSeconds(AppHelper.toDate(this.lastTimestamp)),
                        0,
                        GraphView.getServiceId(3)));
            }
        }
    }

    /**
     * Sets one value text in a case view, with the value in bold. A null tag index, an unread
     * value or a hidden parameter leave newValue null, which clears the TextView. Temperature tags
     * use the degree string with %1 replaced by the formatted value, other tags use the
     * controller's display text. With labelId -1 that text is shown alone, otherwise it replaces
     * %1 in the label.
     */
    public final void bindCaseValue(
            CaseController settings,
            View itemView,
            Integer valueTagIndex,
            int labelId,
            int textId) {
        // Stops when the fragment is not added, which leaves the text unchanged instead of
        // clearing it.
        if (!isAdded()) return;

        SpannableStringBuilder newValue = null;
        if (valueTagIndex != null) {
            ParameterDescription valueTag = settings.definitionFile.getParameterDescriptionFromIdx(valueTagIndex);
            String value = settings.getFormattedValue(valueTag.getUniqueID());

            if (value != null && valueTag.isVisible(settings)) {
                String unitText = getString(R.string.dashboard_connected_case_degree).replace("%1", value);
                if (!valueTag.isTemperature(settings.definitionFile)) {
                    unitText = settings.getDisplayText(valueTag.getUniqueID());
                }

                String currentValueLabel = labelId != -1 ? getResources().getString(labelId).replace("%1", unitText) : unitText;
                newValue = new SpannableStringBuilder(currentValueLabel);
                // Bolds the first occurrence of the value text; e.g. the label "Current: %1" with
                // "5 °C" gives "Current: 5 °C", offset 9, bold from 9 to 13. If the text is not
                // found, no span is set.
                int offset = currentValueLabel.indexOf(unitText);
                if (offset >= 0) {
                    newValue.setSpan(new StyleSpan(Typeface.BOLD), offset, offset + unitText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        ((TextView) itemView.findViewById(textId)).setText(newValue);
    }


    /**
     * The observer is added before update runs, so the first refresh and all later controller
     * changes both reach update; without a controller nothing is registered.
     */
    public final void registerObserver() {
        if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null) {
            App.getCurrentConnection().getSettings().addObserver(this);
            update(null, null);
        }
    }

    /**
     * Overwrites any id already held, which is why callers check for null first.
     */
    public final void startAnalyticsSession() {
        analyticsSessionId = AnalyticsLogger.getInstance().startSession(LogCategory.DASHBOARD);
    }

    /**
     * Rebuilds only when the container's child count differs from the number of case descriptions;
     * otherwise it just refreshes status and values. Removal and additions are posted, so they run
     * after this method returns, while caseViews already holds the new views. Finishes by
     * requesting the values of every collected tag id.
     */
    public final synchronized void buildCaseViews(final CaseController settings, final LinearLayout caseViewsContainer) {
        if (getView() == null) {
            return;
        }

        if (caseViewsContainer.getChildCount() == settings.getCaseViews().size()) {
            updateCaseStatus(settings);
            return;
        }

        // Posted so the removal is queued ahead of the addView posts below.
        getView().post(caseViewsContainer::removeAllViews);

        caseViews = new View[settings.getCaseViews().size()];
        tagUniqueIds.clear();

        for (int i = 0; i < settings.getCaseViews().size(); i++) {
            ViewDescription.Item item = settings.getCaseViews().get(i);

            LayoutInflater inflater = getLayoutInflater();

            // attachToRoot is false: the container only supplies layout parameters, and the view
            // is attached through the posted addView.
            final View sensorView = inflater.inflate(R.layout.dashboard_case_view, caseViewsContainer, false);
            ((TextView) sensorView.findViewById(R.id.top_text)).setText(item.getText(settings.definitionFile));
            caseViewsContainer.post(() -> caseViewsContainer.addView(sensorView));
            caseViews[i] = sensorView;

            // add parameters for case views
            for (Integer paramId : item.getTagIdxs()) {
                ParameterDescription parameter = settings.definitionFile.getParameterDescriptionFromIdx(paramId);
                tagUniqueIds.add(parameter.getUniqueID());
            }
        }

        // Expects a current connection, since the result is not null-checked.
        App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(tagUniqueIds));
    }

    /**
     * Walks caseViews in index order alongside settings.getCaseViews(), skips slots not yet
     * filled, and stops when the controller lists fewer case views. The status text stays null,
     * which clears it, when there is no status tag, no value, a tag that is not enumerated, or no
     * matching enumeration entry.
     */
    public final synchronized void updateCaseStatus(CaseController settings) {
        for (int i = 0; i < caseViews.length; i++) {
            View sensorView = caseViews[i];
            if (sensorView == null) {
                continue;
            }

            if (i >= settings.getCaseViews().size()) {
                break;
            }

            ViewDescription.Item item = settings.getCaseViews().get(i);

            String statusText = null;
            Integer statusTagId = item.getTags().getStatus();
            if (statusTagId != null) {
                ParameterDescription statusTag = settings.definitionFile.getParameterDescriptionFromIdx(statusTagId);
                Object statusValue = settings.readValue(statusTag.getUniqueID());

                if (statusTag.isEnumeratedValue() && statusValue != null) {
                    // The raw value is cast to Integer, so an enumerated status tag must hold an
                    // integer reading.
                    EnumerationDescription.EnumerationValue statusEnumValue = statusTag.getEnumeration(settings.definitionFile).getValue(((Integer) statusValue), settings);

                    if (statusEnumValue != null) {
                        statusText = statusEnumValue.getText(settings.definitionFile);
                    }
                }
            }
            ((TextView) sensorView.findViewById(R.id.status)).setText(statusText);
            bindCaseValue(settings, sensorView, item.getTags().getCurrentValue(), R.string.dashboard_connected_case_current_value_label, R.id.current_value_text);
            bindCaseValue(settings, sensorView, item.getTags().getValveOD(), R.string.dashboard_connected_case_valve_od_label, R.id.valve_od_text);
            bindCaseValue(settings, sensorView, item.getTags().getTeTemp(), R.string.dashboard_connected_case_te_temp_label, R.id.te_text);
            bindCaseValue(settings, sensorView, item.getTags().getS2Temp(), R.string.dashboard_connected_case_s2_temp_label, R.id.s2_text);
            bindCaseValue(settings, sensorView, item.getTags().getS3Temp(), R.string.dashboard_connected_case_s3_temp_label, R.id.s3_text);
            bindCaseValue(settings, sensorView, item.getTags().getS4Temp(), R.string.dashboard_connected_case_s4_temp_label, R.id.s4_text);
            bindCaseValue(settings, sensorView, item.getTags().getS5Temp(), R.string.dashboard_connected_case_s5_temp_label, R.id.s5_text);
            bindCaseValue(settings, sensorView, item.getTags().getSH(), R.string.dashboard_connected_case_sh_label, R.id.sh_text);
            // -1 means no label, so the compressor text shows the value text alone.
            bindCaseValue(settings, sensorView, item.getTags().getComp_LLSV(), -1, R.id.compressor_text);
        }
    }

    /**
     * Uses the DST savings only when the current moment is in daylight time, else 0; e.g. a
     * one-hour shift gives 3600000 / 1000 = 3600 seconds.
     */
    public final void updateDstOffset() {
        final Calendar cal = Calendar.getInstance();
        dstOffset = (cal.getTimeZone().inDaylightTime(new Date())) ? cal.getTimeZone().getDSTSavings() / 1000 : 0;
    }

    /**
     * Posts the layout switch for the new state and ends the session on disconnect. On connect it
     * listens for responses, posts a case status refresh, requests graph data and posts a
     * RefreshRunnable.
     */
    public void setVisibleState(final boolean connected) {
        if (getView() == null) {
            return;
        }

        getView().post(new ConnectionStateRunnable(getView(), connected));

        if (!connected) {
            endAnalyticsSession();
        }

        if (connected) {
            loadPending = false;

            final Connection connection = App.getCurrentConnection();
            if (connection != null && connection.getSettings() != null) {
                connection.addListener(this);
                getView().post(new CaseStatusRunnable(this, connection, getView()));

                // Held on the same monitor as this class's synchronized methods, so the flag check
                // and request do not interleave with them.
                synchronized (DashboardFragment.this) {
                    // Only request graph data if there is no pending request.
                    if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null && !loadPending) {
                        loadPending = true;
                        requestGraphData();
                    }
                }
            }
        }

        // A main-looper handler makes the refresh run on the UI thread, wherever setVisibleState
        // is called from.
        if (connected) new Handler(Looper.getMainLooper()).post(new RefreshRunnable(this));
    }

    /**
     * Serves both as the Observer callback and as a direct call with nulls; the arguments are
     * ignored. Status icons, the case container and the graph are posted in that order, all using
     * the same controller instance.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null) {
            final CaseController settings = App.getCurrentConnection().getSettings();
            if (getView() != null) {
                getView().post(new IconStatusRunnable(this, getView(), settings));
                getView().post(new CaseContainerRunnable(this, settings, getView()));
                getView().post(new GraphRefreshRunnable(this, getView(), settings));
            }
        }
    }

    /**
     * Re-posts itself every 2000 ms for as long as the host is a MainActivity. It polls only while
     * the fragment is shown and the activity is resumed, but it keeps rescheduling while paused.
     */
    public final Runnable refreshTask = new Runnable() {
        public void run() {
            // When the host is not a MainActivity, including when detached and getActivity() is
            // null, the task stops rescheduling itself.
            if (getActivity() instanceof MainActivity) {
                if (!isHidden() && MainActivity.isResumed) {
                    DashboardFragment.this.refresh();
                }
                handler.postDelayed(refreshTask, 2000);
            }
        }
    };

    /**
     * Enqueues one single-parameter read per dashboard value, then one read for all case-view tag
     * ids. When a controller exists, it also reads the definition file's visibility parameters so
     * shown and hidden parameters stay current.
     */
    private void refresh() {
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().enqueueRequests(
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.THERMOSTAT_AIR_TEMP}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.NIGHT_CONDITION}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.COOLING_STATE}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.MC_DEFROST_STATE}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.FAN}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.HUMIDITY}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.CURRENT_TIME}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.ACTUAL_CUT_IN_TEMP}),
                    new ReadParameterValuesRequest(new ParameterId[]{ParameterId.ACTUAL_CUT_OUT_TEMP}),
                    new ReadParameterValuesRequest(tagUniqueIds));

            if (App.getCurrentConnection().getSettings() != null) {
                App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(App.getCurrentConnection().getSettings().definitionFile.getVisibilityParameters()));
            }
        }
    }
}
