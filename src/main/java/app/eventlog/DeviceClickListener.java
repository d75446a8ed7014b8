/*
 * Handles a tap on a device row by stopping the Bluetooth scan, recording the device as the
 * activity's selection and starting a ConnectPasscodeThread for it. The device is looked up by the
 * stored position when the tap happens.
 */
package app.eventlog;

import android.view.View;

import app.casecontroller.Parameter;
import app.bluetooth.connection.BleConnectionManager;
import app.ui.listeners.ConnectPasscodeThread;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class DeviceClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        DeviceListAdapter deviceListAdapter = this.adapter;
        int devicePosition = this.position;
        ConnectActivity connectActivity = deviceListAdapter.activity;
        Parameter parameter = deviceListAdapter.devices.get(devicePosition);
        ((BleConnectionManager) connectActivity.connectionManager).stopScan();
        connectActivity.selectedDevice = parameter;
        new ConnectPasscodeThread(connectActivity, parameter).start();
    }

    public DeviceClickListener(DeviceListAdapter deviceListAdapter, int position) {
        this.adapter = deviceListAdapter;
        this.position = position;
    }
}
