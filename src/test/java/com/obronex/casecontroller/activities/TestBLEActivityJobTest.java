package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bluetooth.standin.StandInController;
import app.eventlog.LogAdapter;
import app.locale.LanguageSetting;
import app.util.AppHelper;

import com.obronex.akconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestBLEActivityJobTest {
    @Test
    public void scansConnectsLogsInReadsTheParametersAndSucceeds() throws Exception {
        // The language is saved before the activity is built, so its log lines come out in English
        // as the asserted texts are.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true)); // as the intro leaves it
        StandInController controller = StandInController.install(null);
        TestBLEActivity activity = Robolectric.buildActivity(TestBLEActivity.class).setup().get();
        List<String> lines = new ArrayList<>();
        // lines() refills the same list on every poll, so after the wait it holds the snapshot in
        // which DISCONNECTED! first appeared.
        StandInController.idleUntil(() -> lines(activity, lines).contains("DISCONNECTED!"));

        // the scan, the link, the protocol session up to the parameters, then the link closed
        List<String> steps = new ArrayList<>();
        // Sent and Received lines carry the traffic itself; only the step lines are compared.
        for (String line : lines) if (!line.startsWith("Sent: ") && !line.startsWith("Received: ")) steps.add(line);
        assertEquals(List.of("Started scanning (if no result, check bluetooth is enabled)",
                "DISCOVERED: " + StandInController.NAME + " : 1", "CONNECTED TO: " + StandInController.NAME,
                "NEGOTIATED MTU (INCLUDING 3 HEADER BYTES): 512", "TEST SUCCEEDED", "DISCONNECTED!"), steps);
        // An index in lines equals the adapter position only as long as no null entry came before
        // it.
        assertEquals(R.color.green, activity.logAdapter.entries.get(lines.indexOf("TEST SUCCEEDED")).background);
        // the app had no CDF for this controller: it came over the file service
        File cdf = new File(activity.getFilesDir(), "cdf/Obronex_047_220.cdf");
        assertArrayEquals(controller.cdfFile, Files.readAllBytes(cdf.toPath()));
    }

    /** A line logged from a worker thread, as the transport's response threads log the success, reaches the list on the main thread. */
    @Test
    public void aLineLoggedFromAWorkerThreadIsAddedOnTheMainThread() throws Exception {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        TestBLEActivity activity = Robolectric.buildActivity(TestBLEActivity.class).setup().get();
        // Runs the lines logged during setup first, so shown counts them all.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = activity.logAdapter.getItemCount();
        Thread worker = new Thread(() -> activity.onSessionReady(null, null));
        worker.start();
        worker.join();
        // Right after join nothing has been added yet: the line is posted to the main looper, not
        // added on the worker.
        assertEquals(shown, activity.logAdapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The idle ran the posted add, so the new line lands right after the ones already shown.
        assertEquals("TEST SUCCEEDED", activity.logAdapter.entries.get(shown).message);
    }

    /** The lines the screen shows, as they are now. */
    static List<String> lines(TestBLEActivity activity, List<String> lines) {
        // Cleared first, since the caller passes the same list on every poll.
        lines.clear();
        for (int i = 0; i < activity.logAdapter.getItemCount(); i++) {
            LogAdapter.LogEntry entry = activity.logAdapter.entries.get(i);
            if (entry != null) lines.add(entry.message);
        }
        return lines;
    }
}
