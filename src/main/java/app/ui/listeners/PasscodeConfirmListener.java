/*
 * Starts a connection with the entered passcode, but only when the passcode is empty or three
 * digits long.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class PasscodeConfirmListener implements View.OnClickListener {

    public final ConnectActivity activity;

    public PasscodeConfirmListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.passcodeInput.length() == 0 || activity.passcodeInput.length() == 3) {
            // An empty input connects with 0. Otherwise the digits are parsed as a decimal number,
            // so an input of "042" is sent as 42.
            activity.connectToDevice(activity.passcodeInput.length() > 0 ? Integer.valueOf(activity.passcodeInput).intValue() : 0);
        }
    }
}
