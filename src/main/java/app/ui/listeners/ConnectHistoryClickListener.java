package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Connects to the host whose text is shown on the tapped history row.
 */
public final class ConnectHistoryClickListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectHistoryClickListener(ConnectActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        // The view must be a TextView, otherwise this cast throws.
        activity.appendPasscodeDigit(((TextView) view).getText());
    }
}
