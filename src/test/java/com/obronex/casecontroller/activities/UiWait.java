package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.connection.BleConnection;
import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.connection.BleDevice;
import app.bluetooth.standin.StandInController;
import app.casecontroller.ParameterId;
import protocol.request.ReadParameterValuesRequest;

import com.obronex.casecontroller.utils.App;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, 100 ms at a time, while the screens' own threads and the demo's delayed replies come in. */
final class UiWait {
    /**
     * The loop ends once the condition holds or 20 s of real time pass; the last assertion then
     * fails the test rather than letting it go on with a false condition.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // A deadline in real time, not a count of steps: on a slow machine the threads need longer.
        for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            // Each pass moves the looper clock 100 ms so delayed replies come due, then sleeps 10
            // ms of real time so the other threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Connects the app to the stand-in controller (no passcode: full access) as the connect screen
     * does, and reads its main switch as the dashboard does; the session is the current connection.
     */
    static StandInController connect() throws InterruptedException {
        StandInController controller = StandInController.install(null);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        manager.connect(new BleDevice(StandInController.ADDRESS, -50, StandInController.NAME, 1, 0, controller.device), null, 5);
        // Waits for the settings as well as CONNECTED, since the read below needs
        // session.getSettings().
        StandInController.idleUntil(() -> manager.state == BleConnectionManager.ConnectionState.CONNECTED && manager.protocolSession.getSettings() != null);
        read(ParameterId.MAIN_SWITCH.registerCode);
        return controller;
    }

    /** Reads the value from the connected controller, as the screens that poll it do. */
    static void read(long id) {
        BleConnection session = ((BleConnectionManager) App.transport).protocolSession;
        session.enqueueRequests(new ReadParameterValuesRequest(id));
        StandInController.idleUntil(() -> {
            // Locked on the session so the three checks see one state while the transport threads
            // change it.
            synchronized (session) {
                // Waiting for an empty queue and no pending request too keeps the next request
                // from overlapping this one.
                return session.getSettings().readValue(id) != null && session.pendingRequest == null && session.getQueueSize() == 0;
            }
        });
    }

    /** The row at the position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        // Measured and laid out at 1080×5000 so the list binds its rows; a position not laid out
        // has no view holder and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
