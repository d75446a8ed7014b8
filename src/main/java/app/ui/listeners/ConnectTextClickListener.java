package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Appends the tapped key's label to the passcode being entered.
 */
public final class ConnectTextClickListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectTextClickListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConnectActivity activity = this.activity;
        // Only works on views that are TextViews; any other view throws ClassCastException.
        CharSequence input = ((TextView) v).getText();
        activity.appendPasscodeDigit(input);
    }
}
