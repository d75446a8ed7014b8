package app.bluetooth.connection;

import android.bluetooth.le.ScanFilter;

import java.util.List;

/**
 * Starts the client's scan with the manager's filters; posted to the main looper.
 */
public final class ScanStartTask implements Runnable {
    public final BleConnectionManager manager;
    public final List<ScanFilter> filters;

    public ScanStartTask(BleConnectionManager manager, List<ScanFilter> filters) {
        this.manager = manager;
        this.filters = filters;
    }

    @Override
    public final void run() {
        // The filters list is kept by reference, so changes made to it after posting reach this
        // scan.
        manager.gattManager.startScan(filters);
    }
}
