package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Behaves the same as KeypadTwoListener: adds the tapped key's text to the passcode.
 */
public final class KeypadNineListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public KeypadNineListener(ConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * The digit entered is the key's label, so the layout, not this listener, decides it.
     */
    @Override
    public void onClick(View v) {
        // Only works on views that are TextViews; any other view throws ClassCastException.
        activity.appendPasscodeDigit(((TextView) v).getText());
    }
}
