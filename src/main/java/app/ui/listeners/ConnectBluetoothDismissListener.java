/*
 * Handles the dismissal of the Bluetooth dialog on the connect screen. If the adapter is enabled,
 * the device list is refreshed; otherwise the screen closes with a slide-out-to-bottom animation.
 */
package app.ui.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import java.util.Objects;

public final class ConnectBluetoothDismissListener implements DialogInterface.OnDismissListener{
    public final ConnectActivity activity;
    public final BluetoothAdapter bluetoothAdapter;

    public ConnectBluetoothDismissListener(ConnectActivity activity, BluetoothAdapter bluetoothAdapter) {
        this.activity = activity;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        ConnectActivity activity = this.activity;
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        Objects.requireNonNull(activity);
        // The adapter state is read when the dialog closes, so turning Bluetooth on while the
        // dialog was open keeps the user on this screen.
        if (bluetoothAdapter.isEnabled()) {
            activity.refreshDeviceList();
        } else {
            activity.overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
            activity.finish();
        }
    }
}
