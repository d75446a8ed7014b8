package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Closes the Bluetooth-disabled dialog without any further action.
 */
public final class ConnectDismissClickListener2 implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectDismissClickListener2(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConnectActivity activity = this.activity;
        activity.bluetoothDisabledDialog.dismiss();
    }
}
