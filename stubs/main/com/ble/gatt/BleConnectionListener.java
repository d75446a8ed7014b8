/*
 * Stand-in for the connection callbacks of the outside Bluetooth LE library (com.ble.gatt,
 * obfuscated c.d.a.l), written from its callers in this tree (BleConnectionManager, BleConnection),
 * under the names they use. Every method is called on the main looper.
 */
package com.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BleConnectionListener {
    /** The GATT link is up; services are not discovered yet. */
    void onServicesReady(BluetoothDevice device);

    /** The link is down; status is the GATT status (133 is the common connect failure). */
    void onDisconnected(BluetoothDevice device, int status);

    void onServicesDiscovered(List<? extends BluetoothGattService> services);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    /** A notification: the bytes the device sent. */
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    void onMtuChanged(int mtu);

    void onReadRemoteRssi(int rssi);

    /** The bond state of the device changed (the app only logs it; this stand-in never bonds). */
    void onBondStateChanged(int bondState, BluetoothDevice device);
}
