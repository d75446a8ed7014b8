/*
 * Drives a DemoConnection the way the app's screens do: requests go in through enqueueRequests,
 * and the listener registered in setUp puts each reply into a blocking queue that reply() drains
 * while it advances the main looper. The tests check seeded and written parameter values, that a
 * log read already taken off the queue is still answered after disconnect, and that visibility
 * follows the main switch. loadChangedDemo rewrites the demo CDF asset into a new CDF file so that
 * ControllerDefinitionFile can be shown to reject broken definitions. setUp saves an English,
 * Celsius and bar setting before the connection is built, and tearDown disconnects it after every
 * test.
 */
package app.cache.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.locale.LanguageSetting;
import app.util.AppHelper;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import protocol.request.ReadLogDataRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.Request;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import protocol.response.DeviceMessage;
import protocol.response.LogReadDataResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ParameterReadResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The demo controller on its demo CDF (cdf/Demo_047_220.cdf in the assets), asked the way the
 * screens ask a connection: enqueueRequests, then the reply comes to the connection's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoConnectionTest {

    /**
     * Holds the replies handed to the listener; a blocking queue lets reply() wait with a timeout
     * while the answer may be added from another thread.
     */
    private final LinkedBlockingQueue<DeviceMessage> replies = new LinkedBlockingQueue<>();
    private DemoConnection demo;

    @Before
    public void setUp() {
        // Saved before the connection is built, so the demo's controller formats in Celsius, which
        // the "3.5" check in the first test relies on.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        demo = new DemoConnection(RuntimeEnvironment.getApplication());
        // The error callback is empty, so a request that fails adds nothing to the queue and ask()
        // returns null once its polling runs out.
        demo.addListener(new Connection.Listener() {
            public void onError(Connection.ConnectionError error, String details) {
            }

            public void onResponse(DeviceMessage response) {
                replies.add(response);
            }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, so in the log read test, which disconnects on its own, disconnect
        // is called a second time.
        demo.disconnect();
    }

    /** The demo's reply to the request, or null when it gives none. */
    private DeviceMessage ask(Request request) throws InterruptedException {
        // Only one request is queued at a time, so the first reply taken off the queue belongs to
        // this request.
        demo.enqueueRequests(request);
        return reply();
    }

    private DeviceMessage reply() throws InterruptedException {
        // The demo answers on the main looper after 200 ms, from a thread of its own.
        for (int i = 0; i < 40; i++) {
            // Each round advances the main looper by 200 ms and then waits up to 50 ms of real
            // time; 40 rounds give the demo up to 8000 ms of looper time and about 2000 ms of wall
            // time before null is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            DeviceMessage reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        return null;
    }

    /**
     * Reads one parameter and returns the value of the first entry in the list reply; it casts
     * without checking, so a reply of another type fails the test with an exception, not an
     * assertion.
     */
    private Object read(long id) throws InterruptedException {
        return ((ParameterListResponse) ask(new ReadParameterValuesRequest(id))).values.get(0).value;
    }

    @Test
    public void answersReadsWithTheSeededValuesAndReadsBackWrites() throws Exception {
        // Three ids in one request give one list reply in request order: index 0 is the air
        // temperature, 1 the main switch and 2 the controller model.
        ParameterListResponse read = (ParameterListResponse) ask(new ReadParameterValuesRequest(1053472L, 1048586L, 1048577L));
        // assertEquals(Object, Object) is used here, so the value must come back boxed as a Float;
        // a Double holding 2.1 would not be equal.
        assertEquals(2.1f, read.values.get(0).value);
        assertEquals(1, read.values.get(1).value);
        // The controller model has no demo value: the default of its storage type (a string).
        assertEquals("", read.values.get(2).value);

        // A write is answered with a ParameterReadResponse whose first item carries the written
        // id; the value is then read back with a fresh request and checked in the controller's
        // formatted form.
        ParameterReadResponse written = (ParameterReadResponse) ask(new WriteParameterValuesRequest(new ParameterValue(1053499L, 3.5f)));
        assertEquals(1053499L, written.items[0].parameterId);
        assertEquals(3.5f, read(1053499L));
        assertEquals("3.5", demo.getSettings().getFormattedValue(1053499L));
    }

    @Test
    public void aLogReadTakenBeforeTheDemoIsStoppedIsStillAnswered() throws Exception {
        // The times are whole seconds since the epoch, so the read covers the last 600 seconds up
        // to now.
        long now = System.currentTimeMillis() / 1000;
        // The three calls run while the test holds the demo's own lock, so no other code that
        // synchronizes on the demo can run between them.
        synchronized (demo) {
            demo.enqueueRequests(new ReadLogDataRequest(0, 1053472L, now - 600, now, 0, 60));
            // Taken here, so the demo is stopped between taking the read and answering it.
            demo.processQueue();
            demo.disconnect();
        }
        // reply() is called directly because the request was queued by hand; the answer still
        // arrives after disconnect, while the looper is being advanced.
        assertEquals(10, ((LogReadDataResponse) reply()).items.length);
    }

    /** A copy of the demo CDF under another name, without one file and with one change in device.jso. */
    public static ControllerDefinitionFile loadChangedDemo(String prefix, String leftOut, String from, String to) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The copy is named prefix_047_220.cdf in files/cdf, built from the same prefix, 47 and 2,
        // 20 that are passed to from() at the end, so the changed copy is the one that gets
        // loaded.
        File folder = new File(context.getFilesDir(), "cdf");
        // mkdirs returns false when the folder already exists; the result is ignored, so later
        // calls in the same run reuse the folder.
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(context.getAssets().open("cdf/Demo_047_220.cdf"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, prefix + "_047_220.cdf")))) {
            // Every entry except leftOut is copied under its own name; new ZipEntry objects carry
            // no sizes or times, so the output stream computes them again.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.getName().equals(leftOut)) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    // Each entry is read as UTF-8 text and the replacement runs on every entry,
                    // not only device.jso; with from and to both empty, String.replace returns the
                    // text unchanged.
                    out.write(new String(in.readAllBytes(), UTF_8).replace(from, to).getBytes(UTF_8));
                }
            }
        }
        // Loading parses the written copy, so a broken definition shows up here as the
        // IllegalArgumentException the tests expect.
        return ControllerDefinitionFile.from(prefix, 47, 2, 20);
    }

    @Test
    public void brokenCdfsAreRejected() throws Exception {
        // With all arguments empty the copy is unchanged and must load, so each failure below
        // comes from its single change.
        assertNotNull(loadChangedDemo("Whole", "", "", ""));
        // A required parameter missing is named in the message; the other checks give none.
        assertEquals("CDF Error on: 1053472", assertThrows(IllegalArgumentException.class,
                () -> loadChangedDemo("NoAirTemp", "", "\"UniqueID\":1053472,", "\"UniqueID\":1,")).getMessage());
        // Leaving out visib.js, the script the visibility rules come from, is rejected.
        assertNull(assertThrows(IllegalArgumentException.class,
                () -> loadChangedDemo("NoVisib", "visib.js", "", "")).getMessage());
        // A ConfigLockVarIdx of -1 is rejected, and so is a renamed Header key on the next check;
        // both fail with no message.
        assertNull(assertThrows(IllegalArgumentException.class,
                () -> loadChangedDemo("NoLock", "", "\"ConfigLockVarIdx\":29", "\"ConfigLockVarIdx\":-1")).getMessage());
        assertNull(assertThrows(IllegalArgumentException.class,
                () -> loadChangedDemo("NoHeader", "", "\"Header\"", "\"NoHeader\"")).getMessage());
    }

    @Test
    public void aCdfWithoutQuickSetupMenuHasNoQuickSetupParameters() throws Exception {
        // A QuickSetupMenuIdx of -1 still loads, unlike a lock index of -1, and only leaves the
        // quick setup list empty.
        assertTrue(loadChangedDemo("NoQuickSetup", "", "\"QuickSetupMenuIdx\":1", "\"QuickSetupMenuIdx\":-1").getQuickSetupParameters().isEmpty());
    }

    @Test
    public void manualOverridesShowOnlyWhileTheMainSwitchIsOnManual() throws Exception {
        // getSettings gives the controller that the demo's writes change, so isVisible is checked
        // against the values as they are after each write.
        CaseController controller = demo.getSettings();
        ParameterDescription override = demo.definitionFile.getParameterDescription(1057024L);
        ParameterDescription airTemp = demo.definitionFile.getParameterDescription(1053472L);
        // The main switch starts on 1 (start); visib.js shows rule 1 only on -1 (manual).
        assertFalse(override.isVisible(controller));
        assertTrue(airTemp.isVisible(controller));

        // Each write goes through ask(), so the demo has applied it before visibility is checked
        // again; the reply itself is not used.
        ask(new WriteParameterValuesRequest(new ParameterValue(1048586L, -1)));
        assertTrue(override.isVisible(controller));
        // A value other than -1, here 0, hides the override again, while the air temperature stays
        // visible in every state tried.
        ask(new WriteParameterValuesRequest(new ParameterValue(1048586L, 0)));
        assertFalse(override.isVisible(controller));
        assertTrue(airTemp.isVisible(controller));
    }
}
