package com.obronex.casecontroller.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import app.ui.listeners.GraphActivityCloseListener;
import app.ui.listeners.GraphDataResponseRunnable;
import app.ui.listeners.GraphFilterClickListener;
import app.ui.listeners.GraphHideProgressRunnable;
import app.ui.listeners.GraphShowRunnable;
import app.ui.listeners.TimestampComparator;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners2.DotTextView;
import app.util.AppHelper;
import protocol.request.ReadLogDataRequest;
import protocol.request.ReadLogServicesRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.response.DeviceMessage;
import protocol.response.ReadLogItemsResponse;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.views.GraphView;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The logged values of the selected log items over the last intervalHours, read from the
 * controller's log. Loading runs through LoadState: the device time, the log services, the log
 * items, then the data of each selected item page by page (GraphDataResponseRunnable).
 */
public class GraphActivity extends ToolbarActivity implements Connection.Listener {
    /**
     * The stages in load order; responses move loadState forward one stage at a time.
     */
    public enum LoadState { LOAD_DATE, LOAD_SERVICES, LOAD_POINTS, LOAD_DATA }

    public LoadState loadState = LoadState.LOAD_DATE;
    public CaseController controller;
    public GraphView graphView;
    public View progressBar;
    public View overlayView;
    public LinearLayout legend;

    public ReadLogItemsResponse.LogItem[] logItems;
    public HashSet<Integer> selectedItems = new HashSet<>();
    public int intervalHours = 6;
    /**
     * One map per log item, so a key read again replaces the earlier point instead of adding
     * another.
     */
    public final HashMap<ReadLogItemsResponse.LogItem, Map<Long, GraphView.GraphPoint>> pointsByItem = new HashMap<>();
    /**
     * Loaded range (start and end, seconds) by index into logItems.
     */
    public final HashMap<Integer, long[]> ranges = new HashMap<>();

    /**
     * Seconds: the device time the graph ends at, the range being read and the start of the next
     * page of the current item.
     */
    public long maxTime;
    public long startTime;
    public long endTime;
    public long fetchCursor;
    public int itemIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        setTitle(R.string.main_menu_option_graph);
        if (App.getCurrentConnection() == null) {
            finish();
            return;
        }
        // The controller's settings hold the values that readLatestDate and the legend read.
        controller = App.getCurrentConnection().getSettings();
        graphView = findViewById(R.id.graph_view);
        progressBar = findViewById(R.id.progress_bar);
        overlayView = findViewById(R.id.overlay);
        legend = findViewById(R.id.legend);
        findViewById(R.id.close_button).setOnClickListener(new GraphActivityCloseListener(this));
        findViewById(R.id.filter_button).setOnClickListener(new GraphFilterClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a connection no listener is added and nothing is requested.
        if (App.getCurrentConnection() == null) {
            return;
        }
        // Each resume reloads from the device time on; the item selection is kept.
        synchronized (this) {
            pointsByItem.clear();
            loadState = LoadState.LOAD_DATE;
        }
        App.getCurrentConnection().addListener(this);
        // The first stage, LOAD_DATE: the device time, which sets the end of the graph.
        App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(
                new ParameterId[]{ParameterId.CURRENT_TIME, ParameterId.DAYLIGHT_SAVING}));
    }

    @Override
    public void onPause() {
        // Listening stops while paused; onResume adds the listener again and reloads.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the filter screen (GraphFilterClickListener). onResume then reloads the data for
        // the new choice.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The interval keeps its old value if the result carries none.
            selectedItems = (HashSet<Integer>) data.getSerializableExtra("SELECTED_LOG_ITEMS");
            intervalHours = data.getIntExtra("SELECTED_INTERVAL", intervalHours);
            // The progress bar stays until fetchNextRange finds no item left.
            progressBar.setVisibility(View.VISIBLE);
            rebuildLegend();
        }
    }

    @Override
    public void onResponse(DeviceMessage response) {
        // Each response gets a new thread; the methods it calls back into are synchronized on this
        // activity.
        new Thread(new GraphDataResponseRunnable(this, response)).start();
    }

    @Override
    public void onError(Connection.ConnectionError error, String details) {
    }

    /**
     * The device's current time from its clock and daylight saving parameters, or null while
     * either is unread.
     */
    public Date readLatestDate() {
        Object currentTime = controller.readValue(ParameterId.CURRENT_TIME.registerCode);
        Object daylightSaving = controller.readValue(ParameterId.DAYLIGHT_SAVING.registerCode);
        // Both parameters are needed to build the date, so one unread value gives null.
        if (currentTime == null || daylightSaving == null) {
            return null;
        }
        return AppHelper.combineDateTime(currentTime, daylightSaving);
    }

    public void initGraph(long maxTimeSec) {
        // The axis covers intervalHours back from maxTimeSec; e.g. 6 hours and 100000 give 78400
        // to 100000.
        graphView.setTimeRange(intervalHours, maxTimeSec - intervalHours * 60 * 60, maxTimeSec);
        loadState = LoadState.LOAD_SERVICES;
        App.getCurrentConnection().enqueueRequests(new ReadLogServicesRequest());
    }

    /**
     * Starts at the first item, with the cursor at the range start; e.g. maxTime 100000 and 6
     * hours read 78400 to 100000.
     */
    public synchronized void startFetching() {
        itemIndex = 0;
        startTime = maxTime - intervalHours * 60 * 60;
        endTime = maxTime;
        fetchCursor = startTime;
        fetchNextRange();
    }

    /**
     * Once an item has a range, fetchNextRange skips it.
     */
    public synchronized void extendRange(int itemIndex, long start, long end) {
        ranges.put(itemIndex, new long[]{start, end});
    }

    /**
     * Asks for the next page of the current item, in the controller's local seconds, or moves on
     * to the next selected item once the current one's range is loaded. When no item is left the
     * progress bar goes.
     */
    public synchronized void fetchNextRange() {
        // logItems must be set before this runs. Items with a range or not selected are skipped,
        // and each new item starts again at startTime.
        while (itemIndex < logItems.length
                && (ranges.containsKey(itemIndex) || !selectedItems.contains(logItems[itemIndex].itemId))) {
            itemIndex++;
            fetchCursor = startTime;
        }
        // No item left to read, so the graph is shown and the progress bar goes.
        if (itemIndex >= logItems.length) {
            overlayView.post(new GraphShowRunnable(this));
            progressBar.post(new GraphHideProgressRunnable(this));
            return;
        }
        ReadLogItemsResponse.LogItem item = logItems[itemIndex];
        // The last argument is the sample step; e.g. 6 hours give 120.
        App.getCurrentConnection().enqueueRequests(new ReadLogDataRequest(item.itemId, item.parameterId,
                AppHelper.localSeconds(fetchCursor), AppHelper.localSeconds(endTime), 0, GraphView.getServiceId(intervalHours)));
    }

    /**
     * Hands the points of the selected items to the graph, one series per item id in time order.
     * Every selected item has a series, so the colours keep to the order of the ids.
     */
    public synchronized void updateGraphData() {
        // Every selected id gets a list, even with no points, so the series line up with the
        // legend.
        HashMap<Long, List<GraphView.GraphPoint>> data = new HashMap<>();
        for (Integer itemId : selectedItems) {
            data.put((long) itemId, new ArrayList<GraphView.GraphPoint>());
        }
        for (Map.Entry<ReadLogItemsResponse.LogItem, Map<Long, GraphView.GraphPoint>> entry : pointsByItem.entrySet()) {
            if (selectedItems.contains(entry.getKey().itemId)) {
                // The list is never null, since every selected id was put above.
                List<GraphView.GraphPoint> points = data.get((long) entry.getKey().itemId);
                points.addAll(entry.getValue().values());
                // Several log items can share one id; their points go into one list, which is
                // sorted again after each add.
                Collections.sort(points, TimestampComparator.INSTANCE);
            }
        }
        graphView.setData(data, controller.definitionFile);
    }

    /**
     * One legend row per selected item, in the order (and colour) of its series.
     */
    public void rebuildLegend() {
        legend.removeAllViews();
        int index = 0;
        // Ascending ids, the same order as the graph's TreeMap, so each row gets its series'
        // colour.
        for (Integer itemId : new TreeSet<>(selectedItems)) {
            for (ReadLogItemsResponse.LogItem item : logItems) {
                if (item.itemId == itemId) {
                    DotTextView row = new DotTextView(this);
                    row.setText(controller.definitionFile.getParameterDescription(item.parameterId).getText(controller.definitionFile));
                    row.setTextColor(getColor(android.R.color.white));
                    row.setDot(new ColorDrawable(getColor(GraphView.SERIES_COLORS[index % GraphView.SERIES_COLORS.length])));
                    legend.addView(row);
                }
            }
            // The index moves on for every selected id, even one with no matching item, to stay in
            // step with the series.
            index++;
        }
    }
}
