/*
 * Runs a Bluetooth LE connection test on the shared transport and logs each step to a list.
 * onCreate stops any running scan, registers this activity as the device session and as a
 * listener, and starts a connection-only scan. Callbacks then log discoveries, the connection and
 * the negotiated MTU. Reaching a ready session counts as success and disconnects, and onDestroy
 * removes the registration.
 */
package com.obronex.casecontroller.activities;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.Parameter;
import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.connection.BleDevice;
import app.eventlog.DeferredRunnable;
import app.eventlog.LogAdapter;
import app.ui.listeners.ToolbarActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;

public class TestBLEActivity extends ToolbarActivity implements ConnectionHost.Device, ConnectionHost.Callback {

    /**
     * Holds the same list as logEntries once the first entry has been added on the main thread.
     */
    public LogAdapter logAdapter;
    public ArrayList<LogAdapter.LogEntry> logEntries = new ArrayList<>();
    /**
     * Set from App.transport in onCreate; each use casts it to BleConnectionManager, so any other
     * transport type throws ClassCastException.
     */
    public ConnectionHost bleManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_ble_test);
        this.setTitle("Test");
        this.showBackButton();

        logAdapter = new LogAdapter();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(logAdapter);

        // Stopping first means the scan below starts fresh, with this activity as its session and
        // listener.
        bleManager = App.transport;
        ((BleConnectionManager) bleManager).stopScan();
        ((BleConnectionManager) bleManager).deviceSession = this;
        ((BleConnectionManager) bleManager).listeners.add(this);
        ((BleConnectionManager) bleManager).startScan(ConnectionHost.ConnectionMode.CONNECTION_ONLY);

        // The color arguments passed to appendLog are color resource IDs.
        appendLog("Started scanning (if no result, check bluetooth is enabled)", android.R.color.white);
    }

    /**
     * Cancels the connect attempt, stops the scan and unregisters, also as the device session,
     * before teardown so callbacks no longer reach this destroyed activity.
     */
    @Override
    public void onDestroy() {
        ((BleConnectionManager) bleManager).cancelConnect();
        ((BleConnectionManager) bleManager).stopScan();
        ((BleConnectionManager) bleManager).listeners.remove(this);
        ((BleConnectionManager) bleManager).deviceSession = null;
        super.onDestroy();
    }

    /**
     * Callbacks may arrive off the main thread, so the entry is added and the adapter refreshed on
     * the main looper.
     */
    public final void appendLog(String text, int color) {
        final LogAdapter.LogEntry entry = new LogAdapter.LogEntry(text, color);
        // Both posts go to the same main-thread queue, so they run in order and the entry is in
        // the list before the DeferredRunnable runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            logEntries.add(entry);
            // Assigns the same list object every time.
            logAdapter.entries = logEntries;
        });
        handler.post(new DeferredRunnable(logAdapter));
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        appendLog(TextHelper.newBuilder("CONNECTED TO: " ).append(device.getName()).toString(), android.R.color.white);
    }

    @Override
    public void onMtuChanged(int value) {
        // The value includes the 3-byte ATT header, so an MTU of 247 leaves 244 bytes of payload
        // per packet.
        appendLog("NEGOTIATED MTU (INCLUDING 3 HEADER BYTES): " + value, android.R.color.white);
    }

    /**
     * Reaching a ready session is the whole test, so the link is dropped right after success is
     * logged.
     */
    @Override
    public void onSessionReady(Connection connection, Parameter parameter) {
        appendLog("TEST SUCCEEDED", R.color.green);
        ((BleConnectionManager)App.transport).disconnect();
    }

    @Override
    public void onDeviceDiscovered(Parameter device) {
        // The device delivered here is cast to BleDevice; anything else throws
        // ClassCastException.
        appendLog(TextHelper.newBuilder("DISCOVERED: ").append(((BleDevice) device).name).append(" : ").append(((BleDevice) device).manufacturerId).toString(), android.R.color.white);
    }

    @Override
    public void onDisconnected(String deviceName, Parameter device, Integer passcode) {
        appendLog("DISCONNECTED!", android.R.color.white);
    }

    /**
     * State changes, download progress and errors are not logged on this screen.
     */
    @Override
    public void onStateChanged(ConnectionHost.Callback.State newState) {
        //
    }

    @Override
    public void onDownloadProgress(double progress) {
        //
    }

    @Override
    public void onError(Connection.ConnectionError error, Parameter device, String errorMessage) {
        //
    }
}
