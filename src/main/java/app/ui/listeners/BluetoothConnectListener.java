package app.ui.listeners;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class BluetoothConnectListener implements View.OnClickListener {
    public final ConnectActivity activity;

    @Override
    public final void onClick(View view) {
        ConnectActivity activity = this.activity;
        activity.getIntent().removeExtra("DEVICE");
        activity.resetPasscodeState();
        activity.failedDialog.dismiss();
        android.bluetooth.BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Waits for Bluetooth only when an adapter exists and is turned off. Without an adapter
        // nothing more happens.
        boolean z = true;
        if (defaultAdapter != null) {

            if (defaultAdapter.isEnabled()) {
                z = false;
            }

            if (z) {
                activity.waitForBluetoothEnable(defaultAdapter);
            }
        }
    }

    public BluetoothConnectListener(ConnectActivity activity) {
        this.activity = activity;
    }

}
