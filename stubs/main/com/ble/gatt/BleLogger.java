/*
 * Stand-in for the logger interface of the outside Bluetooth LE library (com.ble.gatt, obfuscated
 * c.d.a), written from its callers in this tree. The
 * app passes an empty one (BleConnectionManager.initGattManager), so it declares nothing.
 */
package com.ble.gatt;

public interface BleLogger {
}
