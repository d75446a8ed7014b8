/*
 * Click handler for the reconnect button on the main screen. It logs an analytics event and closes
 * the static disconnect dialog. It then starts the connect activity with the stored device details
 * as extras and slides it in from the bottom.
 */
package app.ui.listeners;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;
import com.obronex.casecontroller.activities.MainActivity;

import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;

/**
 * Click listener for Main reconnect button.
 */
public final class ReconnectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BluetoothDevice device;
    public final String deviceId;
    public final String deviceName;
    /**
     * networkAddress and passcode are boxed, so either may be null when the listener is built.
     */
    public final Integer networkAddress;
    public final Integer passcode;

    public ReconnectClickListener(MainActivity actActivity, BluetoothDevice actDevice, String actDeviceID, String actDeviceName,
            Integer actNetworkAddress, Integer actPasscode) {
        activity = actActivity;
        device = actDevice;
        deviceId = actDeviceID;
        deviceName = actDeviceName;
        networkAddress = actNetworkAddress;
        passcode = actPasscode;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logEvent(LogCategory.BLE, "Tap Reconnect", null);
        MainActivity.disconnectDialog.dismiss();
        final Intent connectIntent = new Intent(activity, ConnectActivity.class);
        connectIntent.putExtra("DEVICE", device);
        connectIntent.putExtra("DEVICE_ID", deviceId);
        connectIntent.putExtra("DEVICE_NAME", deviceName);
        connectIntent.putExtra("DEVICE_NETWORK_ADDRESS", networkAddress);
        // The controller state extra is fixed at 0 on this path, whatever the stored device
        // details.
        connectIntent.putExtra("DEVICE_CONTROLLER_STATE", 0);
        // The conditional yields a primitive int, so a null passcode becomes -1 before any
        // unboxing could throw. A stored passcode such as 1234 is passed through unchanged.
        connectIntent.putExtra("PASSCODE", passcode == null ? -1 : passcode);
        activity.startActivity(connectIntent);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.nothing);
    }
}
