package app.ui.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Asks the system to turn Bluetooth on. The answer comes back to ConnectActivity.onActivityResult
 * as request 1. The dialog is left open: dismissing it while Bluetooth is still off closes the
 * screen, and onResume dismisses it once the adapter is on.
 */
public final class BluetoothDialogPositiveListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public BluetoothDialogPositiveListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Request code 1 must match what onActivityResult checks. The dialog stays open, because
        // dismissing it while Bluetooth is off closes the screen.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }
}
