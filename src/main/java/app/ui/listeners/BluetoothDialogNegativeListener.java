/*
 * Click handler for the negative button of the connect screen's bluetooth-disabled dialog; it only
 * dismisses that dialog and changes nothing else.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class BluetoothDialogNegativeListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public BluetoothDialogNegativeListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bluetoothDisabledDialog.dismiss();
    }
}
