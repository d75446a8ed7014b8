/*
 * Runnable that prepares and shows the connect activity's Bluetooth-disabled dialog. The positive
 * and negative buttons each get a listener built from the activity. The dismiss listener receives
 * both the activity and the adapter.
 */
package app.ui.listeners;

import android.bluetooth.BluetoothAdapter;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Set up the Bluetooth dialog's click and dismiss listeners, then show it.
 */
public final class ConnectDialogSetupRunnable implements Runnable {
    public final ConnectActivity activity;
    /**
     * Used here only to pass on to the dismiss listener.
     */
    public final BluetoothAdapter adapter;

    public ConnectDialogSetupRunnable(ConnectActivity actActivity, BluetoothAdapter actAdapter) {
        activity = actActivity;
        adapter = actAdapter;
    }

    @Override
    public void run() {
        activity.bluetoothDisabledDialog.findViewById(R.id.positive_button).setOnClickListener(new BluetoothDialogPositiveListener(activity));
        activity.bluetoothDisabledDialog.findViewById(R.id.negative_button).setOnClickListener(new BluetoothDialogNegativeListener(activity));
        // Set before show, so the dismiss listener is in place however the dialog gets closed.
        activity.bluetoothDisabledDialog.setOnDismissListener(new ConnectBluetoothDismissListener(activity, adapter));
        activity.bluetoothDisabledDialog.show();
    }
}
