/*
 * Stand-in for the scan callbacks of the outside Bluetooth LE library (com.ble.gatt, obfuscated
 * c.d.a.m), written from its callers in this tree (BleConnectionManager, BleConnection), under the
 * names they use. Called on the main looper.
 */
package com.ble.gatt;

import android.bluetooth.le.ScanResult;

public interface BleScanListener {
    void onScanResult(ScanResult result);

    /** The scan failed with the given ScanCallback error code. */
    void onScanFailed(int errorCode);
}
