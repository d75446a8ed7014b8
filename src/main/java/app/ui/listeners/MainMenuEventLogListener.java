/*
 * Opens the event log screen from the main menu, logging a MENU analytics event first; taps made
 * while there is no current connection do nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.casecontroller.activities.EventLogActivity;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;

public final class MainMenuEventLogListener  implements View.OnClickListener  {
    public final MainActivity activity;

    public MainMenuEventLogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);
        if (App.getCurrentConnection() != null) {
            // The event is logged before navigation, so it is recorded even if starting the
            // activity then fails.
            AnalyticsLogger.logEvent(LogCategory.MENU, "Open Event Log", null);
            activity.startActivityWithSlide(new Intent(activity, EventLogActivity.class));
        }
    }
}
