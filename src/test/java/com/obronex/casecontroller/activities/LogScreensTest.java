package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.request.DemoConnection;
import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.eventlog.ValueListAdapter;
import app.locale.LanguageSetting;
import app.util.AppHelper;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.AlarmDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.GraphView;
import protocol.request.ReadAlarmHistoryRequest;
import protocol.request.Request;
import protocol.response.DeviceMessage;
import protocol.response.GeneralErrorResponse;
import protocol.response.ReadAlarmHistoryResponse;
import protocol.response.ReadEventHistoryResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The event log, the graph and the alarm details on the demo controller.
 */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

    /**
     * Kept so tearDown can put it back: TimeZone.setDefault changes the zone for the whole JVM,
     * and later tests would otherwise run in GMT-05:00.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // A zone behind UTC: the controller keeps its times on the local clock, and the log's
        // requests and replies are turned to and from it.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // A stored setting means no first-start intro, and it fixes language and units for the
        // texts checked below.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        // Every test starts on the demo; the test that swaps it keeps the demo's settings first.
        App.setCurrentConnection(new DemoConnection(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // The connection is static, so it is cleared or the next test would start on this one.
        App.setCurrentConnection(null);
        TimeZone.setDefault(zone);
    }

    /** Runs the main looper (the demo answers on it after 200 ms, from threads of its own) until done. */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        // Bounded at 2000 rounds: about 10 s of real sleep and 400 s of looper time. The 5 ms
        // sleep gives the demo's threads time to post their answers.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
        }
        // Fails here instead of hanging when the condition never holds.
        assertTrue(done.getAsBoolean());
    }

    private static List<Long> ids(List<ReadEventHistoryResponse> events) {
        List<Long> ids = new ArrayList<>();
        for (ReadEventHistoryResponse event : events) {
            ids.add(event.eventId);
        }
        return ids;
    }

    /** The list laid out, so that its rows exist. */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A fixed 480 x 2000 layout binds the rows that fit. getChildAt(i) then matches adapter
        // position i only for the rows at the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Clicks the button, does the changes on the filter screen it starts for result, saves there and returns the result. */
    private static void filter(Activity from, View button, int request, Consumer<Activity> changes) {
        // The click must start the filter screen for a result; getNextStartedActivityForResult is
        // null otherwise and the next line throws.
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        // Request code 42 belongs to the event log filter; any other code is taken as the graph
        // filter.
        Class<? extends Activity> screen = request == 42 ? EventLogFilterActivity.class : GraphFilterActivity.class;
        // Built from the started intent, so the filter screen sees what the calling screen passed
        // it.
        Activity filter = Robolectric.buildActivity(screen, started.intent).setup().get();
        changes.accept(filter);
        filter.findViewById(R.id.save_button).performClick();
        // Save has to finish the filter screen, or there is no result to hand back.
        assertTrue(filter.isFinishing());
        // Delivers the filter's result code and intent to the calling screen, as the system would.
        shadowOf(from).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventLogListsTheHistoryAndTheFilterNarrowsIt() throws Exception {
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        // The spinner is hidden once the read has reached the empty record.
        pump(() -> log.loadingSpinner.getVisibility() == View.GONE);

        // Read event by event, each time asking for the id below the last, down to the empty record.
        assertEquals(Arrays.asList(0x58L, 0x0DL, 0x0CL, 0x0BL, 0x0AL, 0x01L), ids(log.adapter.visibleEvents));
        assertEquals(View.GONE, log.loadingText.getVisibility());
        RecyclerView list = laidOut(log);
        // Titles start with the event id in four decimal digits: 0x58 is 88, shown as "0088".
        assertEquals("0088 OEM factory settings stored", text(list.getChildAt(0), R.id.title_label));
        // A parameter change is titled with the parameter and shows the old and new value.
        assertEquals("0013 Air temperature", text(list.getChildAt(1), R.id.title_label));
        // The interface the change came through, from the second row (event 0x0D).
        assertEquals("RPC (Bluetooth)", text(list.getChildAt(1), R.id.interface_label));
        // Only the start is checked, from the old value onward.
        assertTrue(text(list.getChildAt(1), R.id.old_label).startsWith("From: 16.0"));

        // Filter rows follow EventLogAdapter.eventTypes: power up, OEM factory, reset, change, upgrade.
        View filterButton = (View) log.badgeView.getParent();
        // Row 1 is the OEM factory type. Unticking it drops 0x58 and 0x0C, so six events become
        // four.
        filter(log, filterButton, 42, filter -> laidOut(filter).getChildAt(1).performClick());
        assertEquals(Arrays.asList(0x0DL, 0x0BL, 0x0AL, 0x01L), ids(log.adapter.visibleEvents));
        // Four of five types: the badge shows the count.
        assertEquals("4", ((TextView) log.badgeView).getText().toString());
        // The badge shows only while some type is unticked.
        assertEquals(View.VISIBLE, log.badgeView.getVisibility());

        // All five again: no badge.
        filter(log, filterButton, 42, filter -> laidOut(filter).getChildAt(1).performClick());
        // The same row ticked again brings back all six events.
        assertEquals(6, log.adapter.visibleEvents.size());
        assertEquals(View.GONE, log.badgeView.getVisibility());
    }

    /** A controller that answers each request with the next of its replies, and then always with the last. */
    private static final class OneReplyConnection extends Connection {
        /**
         * Must hold at least one reply: with none, the index below is -1 and the lookup throws.
         */
        private final DeviceMessage[] replies;
        /**
         * Count of replies sent so far; it keeps growing past the last reply.
         */
        private int next;

        OneReplyConnection(DeviceMessage... replies) {
            this.replies = replies;
        }

        /**
         * There is nothing to close.
         */
        public void disconnect() {
        }

        /**
         * Synchronized so that taking a request and advancing next happen together when several
         * threads drain the queue.
         */
        public synchronized void processQueue() {
            Request request = takeBatch(null);
            // Nothing queued: nothing is answered.
            if (request != null) {
                // Math.min clamps the index: with replies A and B, requests get A, B, B, B and so
                // on.
                DeviceMessage reply = replies[Math.min(next++, replies.length - 1)];
                // On the main looper, as the demo answers, so that the screen is laid out first.
                new Handler(Looper.getMainLooper()).post(() -> dispatchResponse(request, reply));
            }
        }
    }

    @Test
    public void anEmptyLogEndsTheLoadingAnErrorReplyClosesTheScreenAndAnUnknownParametersChangeShowsItsId() throws Exception {
        // Taken before the swap: only the demo has the definition file the third screen uses for
        // names.
        CaseController demo = App.getCurrentConnection().getSettings();
        // The empty record as the first reply ends the read at once, with no rows.
        App.setCurrentConnection(new OneReplyConnection(ReadEventHistoryResponse.EMPTY));
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        pump(() -> log.loadingSpinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, log.loadingText.getVisibility());
        assertEquals(0, log.adapter.getItemCount());

        // An error reply to the first request.
        App.setCurrentConnection(new OneReplyConnection(new GeneralErrorResponse(1)));
        EventLogActivity unsupported = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        // The error is shown in a dialog, which takes the demo's delay to appear.
        pump(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Runs what the click posted before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unsupported.isFinishing());

        // A change of a parameter the definition file lacks: titled with its id, its values left out.
        OneReplyConnection unknown = new OneReplyConnection(new ReadEventHistoryResponse(1, ReadEventHistoryResponse.EMPTY.time,
                ReadEventHistoryResponse.EventType.DATABASE_PARAMETER_CHANGE, Arrays.asList(
                new ReadEventHistoryResponse.EventData.ParameterIdEvent(1053497L),
                new ReadEventHistoryResponse.EventData.OldValueEvent(AppHelper.floatToBytes(9.4f)),
                new ReadEventHistoryResponse.EventData.NewValueEvent(AppHelper.floatToBytes(9.5f)))), ReadEventHistoryResponse.EMPTY);
        // The demo's settings give the screen a definition file, which lacks parameter 1053497.
        unknown.settings = demo;
        App.setCurrentConnection(unknown);
        EventLogActivity changes = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        pump(() -> changes.loadingSpinner.getVisibility() == View.GONE);
        View row = laidOut(changes).getChildAt(0);
        // Event 1 shown as "0001", then the bare parameter id where a name would be.
        assertEquals("0001 1053497", text(row, R.id.title_label));
        // The old-value label holds a single space, not 9.4.
        assertEquals(" ", text(row, R.id.old_label));
    }

    /** Every selected item has points and they run from the start of the interval to its end. */
    private static void assertSeriesFillTheInterval(GraphActivity graph) {
        // One series per selected item, none missing and none extra.
        assertEquals(graph.selectedItems.size(), graph.pointsByItem.size());
        for (Map<Long, GraphView.GraphPoint> points : graph.pointsByItem.values()) {
            List<Long> times = new ArrayList<>();
            for (GraphView.GraphPoint point : points.values()) {
                times.add(point.time);
            }
            // Pages hold 50 points, so an interval of 180 samples is read over several.
            assertTrue(times.size() > 150);
            // The demo starts on the minute after the start; within two minutes of either end.
            assertTrue(Collections.min(times) >= graph.startTime && Collections.min(times) <= graph.startTime + 120);
            // Times are in seconds, so 120 is two minutes.
            assertTrue(Collections.max(times) <= graph.endTime && Collections.max(times) >= graph.endTime - 120);
        }
    }

    @Test
    public void graphShowsTheLoggedSeriesOverTheIntervalAndTheFilterChangesBoth() throws Exception {
        // The controller is kept to pause and resume the graph around its filter screen.
        ActivityController<GraphActivity> screen = Robolectric.buildActivity(GraphActivity.class).setup();
        GraphActivity graph = screen.get();
        pump(() -> graph.progressBar.getVisibility() == View.GONE);

        // The first log item is shown over the default 6 hours up to the controller's time.
        assertEquals(Collections.singleton(graph.logItems[0].itemId), graph.selectedItems);
        // 6 * 60 * 60 = 21600 seconds before maxTime.
        assertEquals(graph.maxTime - 6 * 60 * 60, graph.startTime);
        assertSeriesFillTheInterval(graph);
        ViewGroup legend = graph.findViewById(R.id.legend);
        // One legend entry per selected item.
        assertEquals(1, legend.getChildCount());
        assertEquals(View.VISIBLE, graph.overlayView.getVisibility());

        // The filter: 1 hour, and a second value ticked.
        screen.pause();
        // Request code 1 goes to the graph filter screen in filter().
        filter(graph, graph.findViewById(R.id.filter_button), 1, filter -> {
            filter.findViewById(R.id.time_1_container).performClick();
            ((ViewGroup) filter.findViewById(R.id.legend_column_1)).getChildAt(1).performClick();
        });
        screen.resume();
        // Coming back with a new filter starts a new read.
        assertEquals(View.VISIBLE, graph.progressBar.getVisibility());
        pump(() -> graph.progressBar.getVisibility() == View.GONE);
        assertEquals(1, graph.intervalHours);
        // 60 * 60 = 3600 seconds before maxTime.
        assertEquals(graph.maxTime - 60 * 60, graph.startTime);
        assertEquals(2, graph.selectedItems.size());
        assertSeriesFillTheInterval(graph);
        assertEquals(2, legend.getChildCount());
    }

    @Test
    public void alarmDetailsShowTheAlarmsTextTimesAndValues() throws Exception {
        // Cast to DemoConnection so the test can queue its own request and reach the definition
        // file.
        DemoConnection demo = (DemoConnection) App.getCurrentConnection();
        ReadAlarmHistoryResponse[] alarm = new ReadAlarmHistoryResponse[1];
        demo.addListener(new Connection.Listener() {
            public void onError(Connection.ConnectionError error, String details) {
            }

            public void onResponse(DeviceMessage response) {
                // The only request queued is the alarm history read, so every reply is taken to be
                // its reply.
                alarm[0] = (ReadAlarmHistoryResponse) response;
            }
        });
        // As the alarm list reads it: the cleared alarm 3.
        demo.enqueueRequests(new ReadAlarmHistoryRequest(3, 5));
        pump(() -> alarm[0] != null);
        // The description is found by the alarm's unique id, as the alarm list finds it.
        AlarmDescription description = demo.definitionFile.getAlarmDescription(alarm[0].uniqueId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmDetailsActivity.class)
                .putExtra("ALARM", alarm[0]).putExtra("ALARM_DESCRIPTION", description);
        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
        // Runs what the screen posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("High temperature alarm", text(details.findViewById(R.id.toolbar), R.id.title));
        List<ValueListAdapter.ValueListItem> rows = ((ValueListAdapter) ((RecyclerView) details.findViewById(R.id.recycler_view)).getAdapter()).items;
        // Raised and cleared 12 minutes later.
        assertEquals(AppHelper.formatDateTime(details, AppHelper.toDate(alarm[0].startTime.getSeconds())) + "  -  "
                + AppHelper.formatDateTime(details, AppHelper.toDate(alarm[0].startTime.getSeconds() + 720)), rows.get(0).text);
        // Row 1 is the description's help text.
        assertEquals(description.getHelpText(demo.definitionFile), rows.get(1).leftText);
        // Seven rows, with parameter values at rows 3 and 5.
        assertEquals(7, rows.size());
        assertEquals("Air temperature", rows.get(3).leftText);
        assertTrue(rows.get(3).rightText.startsWith("9.4"));
        // A value of a parameter the definition file lacks: its id and raw value.
        assertEquals("1053497", rows.get(5).leftText);
        // A parameter without a definition shows the bare number, with no unit after it.
        assertEquals("9.4", rows.get(5).rightText);
    }
}
