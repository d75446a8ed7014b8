/*
 * Adds the label of a tapped keypad key to the passcode input of the connect screen.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class KeypadDigitTapListener implements View.OnClickListener {

    public final ConnectActivity activity;

    public KeypadDigitTapListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The cast needs the clicked view to be a TextView; its displayed text is taken as the
        // digit.
        activity.appendPasscodeDigit(((TextView) view).getText());
    }
}
