package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Connects to the tapped suggestion, using the text it shows.
 */
public final class ConnectSuggestionClickListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectSuggestionClickListener(ConnectActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        // The view must be a TextView, otherwise this cast throws.
        activity.appendPasscodeDigit(((TextView) view).getText());
    }
}
