/*
 * Declares the connection modes, the callback a host uses to report discovery, connection state,
 * MTU changes, download progress and errors, and an empty Device marker type.
 */
package app.casecontroller;

import android.bluetooth.BluetoothDevice;

public interface ConnectionHost {
    enum ConnectionMode {
        CONNECTION_ONLY,
        NORMAL,
    }

    interface Callback {
        void onDisconnected(String name, Parameter device, Integer loginCode);

        void onDeviceDiscovered(Parameter device);

        void onMtuChanged(int mtu);

        void onDownloadProgress(double progress);

        void onSessionReady(Connection connection, Parameter parameter);

        void onConnected(BluetoothDevice device);

        void onError(Connection.ConnectionError error, Parameter param, String stage);

        void onStateChanged(State state);

        enum State {
            CONNECTING, DISCONNECTED, CONNECTED, FAILED, INVALID_CDF
        }
    }

    /**
     * Carries no members; Connection keeps a reference of this type as its device.
     */
    interface Device {
    }
}
