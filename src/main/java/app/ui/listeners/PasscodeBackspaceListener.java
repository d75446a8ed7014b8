/*
 * Removes the last digit of the passcode and refreshes the passcode display.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class PasscodeBackspaceListener implements View.OnClickListener {

    public final ConnectActivity activity;

    public PasscodeBackspaceListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // On an empty input the tap does nothing, so substring never gets a negative end index.
        if (activity.passcodeInput.length() > 0) {
            String current = activity.passcodeInput;
            activity.passcodeInput = current.substring(0, current.length() - 1);
            // An empty digit is passed to the append path after the input is shortened, so the
            // shorter value is shown.
            activity.appendPasscodeDigit("");
        }
    }
}
