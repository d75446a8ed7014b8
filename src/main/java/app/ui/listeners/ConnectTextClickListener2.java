package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Behaves the same as ConnectTextClickListener: adds the tapped key's text to the passcode.
 */
public final class ConnectTextClickListener2 implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectTextClickListener2(ConnectActivity activity) {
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
