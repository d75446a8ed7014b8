package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Connect activity text button pressed.
 */
public final class ConnectTextClickListener3 implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectTextClickListener3(ConnectActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.appendPasscodeDigit(((TextView) v).getText());
    }
}
