/*
 * Stand-in for the client of the outside Bluetooth LE library (com.ble.gatt, obfuscated
 * c.d.a.i), written from its callers in this tree
 * (BleConnectionManager, BleConnection) on android.bluetooth. It scans with filters, connects,
 * discovers services, enables notifications, changes the MTU, writes characteristics and reads the
 * remote RSSI. GATT operations go through a queue, one in flight at a time, the next one started
 * from the callback of the current one. Every callback reaches the listeners on the main looper.
 */
package com.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BleClient {
    static final String TAG = "BleClient";
    /** Client Characteristic Configuration descriptor, written to turn notifications on. */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Receives the scan results. */
    public BleScanListener listener;
    /** The GATT of the last connect(); null before it. */
    public GattManager bleGattManager;

    final Handler handler = new Handler(Looper.getMainLooper());
    final Context context;
    final BluetoothAdapter adapter;
    /** Touched on the main looper only. */
    final List<BleConnectionListener> listeners = new ArrayList<>();

    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> scanListener().onScanResult(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> scanListener().onScanFailed(errorCode));
        }
    };

    /** The logger is not used: this stand-in logs with android.util.Log. */
    public BleClient(Context context, BleConnectionListener connectionListener, BleLogger logger) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        listeners.add(connectionListener);
    }

    synchronized BleScanListener scanListener() {
        return listener;
    }

    public void addListener(BleConnectionListener connectionListener) {
        handler.post(() -> listeners.add(connectionListener));
    }

    public void startScan(List<ScanFilter> filters) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "startScan: Bluetooth is off");
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(filters, settings, scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "startScan: " + e.getMessage());
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "stopScan: " + e.getMessage());
        }
    }

    public void connect(BluetoothDevice device) {
        GattManager gattManager = new GattManager(device);
        bleGattManager = gattManager;
        try {
            gattManager.gatt = device.connectGatt(context, false, gattManager, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            Log.w(TAG, "connect: " + e.getMessage());
        }
    }

    /** The link goes down with onDisconnected; the GATT is closed then. */
    public void disconnect() {
        GattManager gattManager = bleGattManager;
        if (gattManager != null && gattManager.gatt != null) {
            try {
                gattManager.gatt.disconnect();
            } catch (SecurityException e) {
                Log.w(TAG, "disconnect: " + e.getMessage());
            }
        }
    }

    public void discoverServices() {
        enqueue(BluetoothGatt::discoverServices);
    }

    /** Turns notifications on locally, then writes ENABLE_NOTIFICATION_VALUE to the CCCD. */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        enqueue(gatt -> {
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
            if (!gatt.setCharacteristicNotification(characteristic, true) || cccd == null) {
                return false;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(cccd);
        });
    }

    public void changeMtu(int mtu) {
        enqueue(gatt -> gatt.requestMtu(mtu));
    }

    /** Queues the write of one value; it goes out when the writes before it are acknowledged. */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        enqueue(gatt -> {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(value);
            return gatt.writeCharacteristic(characteristic);
        });
    }

    public void readRemoteRssi() {
        enqueue(BluetoothGatt::readRemoteRssi);
    }

    void enqueue(Operation operation) {
        GattManager gattManager = bleGattManager;
        if (gattManager == null) {
            Log.w(TAG, "mBLEGattManager == null");
            return;
        }
        synchronized (gattManager) {
            gattManager.queue.add(operation);
        }
        gattManager.next();
    }

    /** One GATT call; false when it did not start, so that no callback will follow. */
    interface Operation {
        boolean start(BluetoothGatt gatt);
    }

    /** The GATT of one connection, its operation queue and its callback. */
    public class GattManager extends BluetoothGattCallback {
        public BluetoothGatt gatt;
        final BluetoothDevice device;
        final LinkedList<Operation> queue = new LinkedList<>();
        boolean busy;

        GattManager(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Starts the next operation unless one is in flight. The operation is taken off the queue
         * before it starts, since its callback may come inside the call.
         */
        void next() {
            Operation operation;
            BluetoothGatt current;
            synchronized (this) {
                if (busy || queue.isEmpty() || gatt == null) {
                    return;
                }
                operation = queue.poll();
                busy = true;
                current = gatt;
            }
            boolean started;
            try {
                started = operation.start(current);
            } catch (SecurityException e) {
                Log.w(TAG, "GATT operation: " + e.getMessage());
                started = false;
            }
            if (!started) {
                done();
            }
        }

        void done() {
            synchronized (this) {
                busy = false;
            }
            next();
        }

        /** Closes the GATT and drops what is still queued. */
        public void close(BluetoothGatt gatt) {
            synchronized (this) {
                queue.clear();
                busy = false;
                if (this.gatt == gatt) {
                    this.gatt = null;
                }
            }
            try {
                gatt.close();
            } catch (SecurityException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (this) {
                    this.gatt = gatt;
                }
                handler.post(() -> {
                    for (BleConnectionListener l : listeners) l.onServicesReady(device);
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close(gatt);
                handler.post(() -> {
                    for (BleConnectionListener l : listeners) l.onDisconnected(device, status);
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                for (BleConnectionListener l : listeners) l.onServicesDiscovered(gatt.getServices());
            });
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                for (BleConnectionListener l : listeners) l.onDescriptorWrite(descriptor, status);
            });
            done();
        }

        /** The session is built on the new MTU, so only a granted change is reported. */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> {
                    for (BleConnectionListener l : listeners) l.onMtuChanged(mtu);
                });
            }
            done();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                for (BleConnectionListener l : listeners) l.onCharacteristicWrite(characteristic, status);
            });
            done();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            handler.post(() -> {
                for (BleConnectionListener l : listeners) l.onReadRemoteRssi(rssi);
            });
            done();
        }

        /** Notifications from API 33 on. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copy = value.clone();
            handler.post(() -> {
                for (BleConnectionListener l : listeners) l.onCharacteristicChanged(characteristic, copy);
            });
        }

        /** Notifications before API 33. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    }
}
