/*
 * Retry click handler on the connect screen: it clears the chosen device extra and the passcode
 * state and closes the failure dialog. If a Bluetooth adapter exists but is switched off, it waits
 * for it to be enabled.
 */
package app.ui.listeners;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class BluetoothConnectListener implements View.OnClickListener {
    public final ConnectActivity activity;

    @Override
    public final void onClick(View view) {
        activity.getIntent().removeExtra("DEVICE");
        activity.resetPasscodeState();
        activity.failedDialog.dismiss();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean disabled = true;
        // With no adapter, or with one already enabled, nothing more happens here.
        if (defaultAdapter != null) {

            if (defaultAdapter.isEnabled()) {
                disabled = false;
            }

            if (disabled) {
                activity.waitForBluetoothEnable(defaultAdapter);
            }
        }
    }

    public BluetoothConnectListener(ConnectActivity activity) {
        this.activity = activity;
    }

}
