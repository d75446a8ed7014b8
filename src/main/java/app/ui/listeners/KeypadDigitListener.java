/*
 * Adds the tapped key's label to the passcode being entered on the connect screen.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class KeypadDigitListener implements View.OnClickListener {

    public final ConnectActivity activity;

    public KeypadDigitListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view must be a TextView, because its displayed text is used as the digit.
        activity.appendPasscodeDigit(((TextView) view).getText());
    }
}
