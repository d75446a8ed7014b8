/*
 * Keypad handler that passes the tapped key's label to ConnectActivity.appendPasscodeDigit; the
 * clicked view must be a TextView, or the cast throws ClassCastException.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class KeypadTwoListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public KeypadTwoListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.appendPasscodeDigit(((TextView) v).getText());
    }
}
