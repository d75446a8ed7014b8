package app.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.casecontroller.Parameter;

import java.io.Serializable;

/**
 * Represents a physical BLE device.
 */
public class BleDevice implements Parameter, Serializable {
    public final String address;
    /**
     * First value of the device's manufacturer specific data.
     */
    public final Integer manufacturerId;
    /**
     * Represents different properties of the device as bit flags.
     */
    public final Integer deviceType;
    public final int rssi;
    public final String name;
    /**
     * Not serializable: a deserialized instance gets it again from the adapter by its address.
     */
    public final transient BluetoothDevice device;

    public BleDevice(String address, int rssi, String name, Integer manufacturerId, Integer deviceType, BluetoothDevice bluetoothDevice) {
        this.address = address;
        this.rssi = rssi;
        this.name = name;
        this.manufacturerId = manufacturerId;
        this.deviceType = deviceType;
        this.device = bluetoothDevice;
    }

    private Object readResolve() {
        return new BleDevice(address, rssi, name, manufacturerId, deviceType, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /**
     * The Bluetooth address.
     */
    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean isWritable() {
        // Bit 1 of deviceType marks the device writable, so type 0b10 or 0b11 is writable; null is
        // not.
        return deviceType != null && (deviceType & 0b10) != 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Priority getPriority() {
        // Signal strength is bucketed: below -80 dBm is LOW, -80 to -61 is MEDIUM, -60 and above
        // is HIGH.
        if (rssi < -80) {
            return Priority.LOW;
        } else if (rssi < -60) {
            return Priority.MEDIUM;
        } else {
            return Priority.HIGH;
        }
    }

    @Override
    public Integer getIndex() {
        return manufacturerId;
    }
}
