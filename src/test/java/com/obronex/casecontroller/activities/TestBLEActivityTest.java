package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.ParcelUuid;

import app.bluetooth.connection.BleConnectionManager;

import com.obronex.casecontroller.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class TestBLEActivityTest {
    @Test
    public void opensScansAndConnectsToTheFirstController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());

        TestBLEActivity activity = Robolectric.buildActivity(TestBLEActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        assertEquals(ParcelUuid.fromString("0000c0e0-0000-1000-8000-00805f9b34fb"), scan.scanFilters().get(0).getServiceUuid());

        // a controller advertising the scan service and the maker's data (id 0x0102, type 0)
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Case 7");
        byte[] advertisement = {3, 3, (byte) 0xE0, (byte) 0xC0, 7, (byte) 0xFF, 0x2F, 0x04, 0x02, 0x01, 0, 0};
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("DISCOVERED: Case 7 : 258", activity.logEntries.get(1).message);
        // connection-only mode: the scan stops and the first controller found is connected
        assertTrue(scanner.getActiveScans().isEmpty());
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        assertSame(device, manager.gattManager.bleGattManager.gatt.getDevice());
    }
}
