/*
 * Keypad click handler that passes the clicked button's own text to the activity as the next
 * passcode digit; the clicked view must be a TextView.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

import java.util.Objects;

public final class KeypadZeroListener implements View.OnClickListener {
    public final ConnectActivity activity;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        activity.appendPasscodeDigit(((TextView) view).getText());
    }

    public KeypadZeroListener(ConnectActivity activity) {
        this.activity = activity;
    }

}
