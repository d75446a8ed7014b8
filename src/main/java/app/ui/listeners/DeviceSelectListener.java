package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

import app.casecontroller.Connection;

/**
 * Positive button of the re-enter passcode dialog: closes it and goes on with the session as it is
 * (time check, then the screen closes).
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
        // The dialog is dismissed first, so it is not left showing over the time check or its
        // dialog.
        activity.connectionErrorDialog.dismiss();
        activity.checkDeviceTimeAndFinish(device);
    }
}
