/*
 * Click handler for a passcode key. It casts the clicked view to a TextView, so the cast throws
 * for any other view, and appends the key's label to the connect activity's passcode.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Connect activity text button pressed.
 */
public final class KeypadSevenListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public KeypadSevenListener(ConnectActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.appendPasscodeDigit(((TextView) v).getText());
    }
}
