package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Connects with the entered passcode when its tap was marked as enabled.
 */
public final class PasscodeSubmitListener implements View.OnClickListener {

    public final ConnectActivity activity;
    /**
     * Fixed when the listener is built. The passcode display builds a new listener on every
     * refresh, so this matches the input length at that moment.
     */
    public final boolean enabled;

    public PasscodeSubmitListener(ConnectActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        if (enabled) {
            // An empty input connects with 0; otherwise the digits are parsed as a decimal number.
            activity.connectToDevice(activity.passcodeInput.length() > 0 ? Integer.valueOf(activity.passcodeInput).intValue() : 0);
        }
    }
}
