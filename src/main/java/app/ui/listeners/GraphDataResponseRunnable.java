/*
 * Runnable that moves the graph screen's loading state machine forward for one device response.
 * Each branch acts only when the response type matches the activity's current loadState. A
 * parameter list in LOAD_DATE sets maxTime and sets up the graph. Service methods in LOAD_SERVICES
 * move to LOAD_POINTS and request the item list. Log items in LOAD_POINTS are stored and move the
 * state to LOAD_DATA. Log data in LOAD_DATA adds points for the current item and requests the next
 * range. A response that does not match the current state is ignored.
 */
package app.ui.listeners;

import android.util.Log;

import protocol.request.ParameterListInfoRequest;
import protocol.response.DeviceMessage;
import protocol.response.LogReadDataResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ReadLogItemsResponse;
import protocol.response.ReadLogServiceMethodsResponse;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;
import com.obronex.casecontroller.activities.GraphActivity;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.GraphView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Graph data response received: run fetching of data.
 */
public final class GraphDataResponseRunnable implements Runnable {
    public final GraphActivity activity;
    public final DeviceMessage response;

    public GraphDataResponseRunnable(GraphActivity actActivity, DeviceMessage actResponse) {
        activity = actActivity;
        response = actResponse;
    }

    @Override
    public void run() {
        if (response instanceof ParameterListResponse && activity.loadState == GraphActivity.LoadState.LOAD_DATE) {
            final Date latest = activity.readLatestDate();
            // Check that there is some data stored in the log.
            if (latest != null) {
                // Milliseconds become whole seconds by integer division; e.g. 12345678 ms gives
                // 12345. A null date leaves loadState unchanged and the graph not set up.
                activity.maxTime = latest.getTime() / 1000;
                // Set up the graph with the most recent values.
                activity.initGraph(activity.maxTime);
            }
        } else if (response instanceof ReadLogServiceMethodsResponse && activity.loadState == GraphActivity.LoadState.LOAD_SERVICES) {
            // Request the list of log items.
            activity.loadState = GraphActivity.LoadState.LOAD_POINTS;
            // The state changes before the request is queued, so the reply already finds
            // LOAD_POINTS when it is handled.
            App.getCurrentConnection().enqueueRequests(new ParameterListInfoRequest(0xFFFF, 0));
        } else if (response instanceof ReadLogItemsResponse && activity.loadState == GraphActivity.LoadState.LOAD_POINTS) {
            final ReadLogItemsResponse liRes = (ReadLogItemsResponse) response;
            // A null logItems marks the first item list. Later lists keep the user's current
            // selection instead of resetting it to the first item.
            final boolean primaryLoad = activity.logItems == null;
            // An empty item list leaves the state at LOAD_POINTS and starts no fetching.
            if (liRes.items.length > 0) {
                // Set starting parameter to the first parameter returned.
                if (primaryLoad) {
                    activity.selectedItems.clear();
                    activity.selectedItems.add(liRes.items[0].itemId);
                }
                activity.logItems = liRes.items;
                // Refresh legend.
                activity.graphView.post(new GraphRefreshRunnable(activity));
                // Request all the points for the graph.
                activity.loadState = GraphActivity.LoadState.LOAD_DATA;
                // Remove any prior loaded ranges.
                activity.ranges.clear();
                // Fetching starts only after the state is LOAD_DATA and the old ranges are
                // cleared. The data responses it triggers then reach the last branch, with no
                // stale ranges left.
                activity.startFetching();
            }
        } else if (response instanceof LogReadDataResponse && activity.loadState == GraphActivity.LoadState.LOAD_DATA) {
            final LogReadDataResponse readResponse = (LogReadDataResponse) response;
            // Holds the activity's monitor while reading itemIndex and updating points, ranges and
            // the cursor. This work cannot interleave with other code that synchronises on the
            // same activity.
            synchronized (activity) {
                final int curItemIndex = activity.itemIndex;
                // Only 0 and 3 are handled as successful responses.
                if (readResponse.logId == 0 || readResponse.logId == 3) {
                    final ReadLogItemsResponse.LogItem[] logItems = activity.logItems;
                    // Rejects a response that arrives before any item list exists, or whose item
                    // index is past the end of the current list. It is only logged and no next
                    // range is requested.
                    if (logItems == null || curItemIndex >= logItems.length) {
                        Log.w(AnalyticsLogger.trimTag("GraphActivity"), "Received response when logpointer was out of range.");
                    } else {
                        final HashMap<ReadLogItemsResponse.LogItem, Map<Long, GraphView.GraphPoint>> pointsByItem = activity.pointsByItem;
                        final ControllerDefinitionFile cdf = activity.controller.definitionFile;
                        final ReadLogItemsResponse.LogItem item = logItems[curItemIndex];
                        final Map<Long, GraphView.GraphPoint> points;
                        // Points for each log item gather in one map keyed by timestamp. The map
                        // is created on that item's first data response and reused after that.
                        if (pointsByItem.containsKey(item)) {
                            points = pointsByItem.get(item);
                        } else {
                            points = new HashMap<>();
                            pointsByItem.put(item, points);
                        }
                        // Update fetch cursor based on latest data received or declare range completed.
                        if (readResponse.items.length == 0) {
                            activity.extendRange(activity.itemIndex, activity.startTime, activity.endTime);
                        } else {
                            // Find the largest timestamp and use that as the next cursor start.
                            long largestTimestamp = readResponse.items[0].getTime();
                            for (LogReadDataResponse.LogDataItem item1 : readResponse.items) {
                                final long itemTimestamp = item1.getTime();
                                if (itemTimestamp > largestTimestamp) {
                                    largestTimestamp = itemTimestamp;
                                }
                            }
                            activity.fetchCursor = largestTimestamp;
                            // Check if this is the end of the data range.
                            if (readResponse.items.length < 50) {
                                // A batch of fewer than 50 items, e.g. 12, is taken as the last
                                // one for this window. A batch of 50 or more leaves the range
                                // open, so the next read continues from the cursor.
                                activity.extendRange(activity.itemIndex, activity.startTime, activity.endTime);
                            }
                        }
                        // Add points that are not on the graph yet.
                        final ParameterDescription desc = cdf.getParameterDescription(item.parameterId);
                        for (LogReadDataResponse.LogDataItem i : readResponse.items) {
                            // A timestamp already in the map is skipped, so a point that arrives
                            // in more than one batch is stored once.
                            if (!points.containsKey(i.timestamp)) {
                                // The data is cast to Float, so each item must carry a Float.
                                // Without a parameter description the value is kept unrounded.
                                float value = (Float) i.data;
                                if (desc != null) {
                                    value = AppHelper.roundToDecimals((Float) i.data, desc.getDecimals());
                                }
                                points.put(i.timestamp, new GraphView.GraphPoint(i.getTime(), value, item.parameterId, activity.controller));
                            }
                        }
                        // The graph is redrawn only when the batch had items, because an empty
                        // batch adds no points.
                        if (readResponse.items.length > 0) {
                            activity.updateGraphData();
                        }
                        // Fetch the next range.
                        activity.fetchNextRange();
                    }
                } else {
                    // Any other logId is only logged, and no next range is requested, so fetching
                    // stops at this response.
                    final String errorMessage = "LogReadDataResponse failure: " + readResponse.logId;
                    Log.w(AnalyticsLogger.trimTag("GraphActivity"), errorMessage);
                }
            }
        }
    }
}
