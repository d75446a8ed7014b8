/*
 * Reads the clicked view's text and passes it to ConnectActivity.appendPasscodeDigit. The listener
 * holds no digit of its own, and the view must be a TextView, otherwise the cast throws
 * ClassCastException.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Appends the tapped key's text to the passcode.
 */
public final class KeypadFiveListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public KeypadFiveListener(ConnectActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        activity.appendPasscodeDigit(((TextView) view).getText());
    }
}
