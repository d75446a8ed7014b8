package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

import app.casecontroller.Connection;

/**
 * Tapping a listed device closes the error dialog and then starts a connection to that device.
 */
public final class DeviceSelectListener implements View.OnClickListener {

    public final ConnectActivity activity;
    public final Connection device;

    public DeviceSelectListener(ConnectActivity activity, Connection device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before connecting, so it is not left showing over the connection
        // attempt.
        activity.connectionErrorDialog.dismiss();
        activity.checkDeviceTimeAndFinish(device);
    }
}
