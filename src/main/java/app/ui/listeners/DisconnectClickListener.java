/*
 * Starts a disconnect from the menu, but only while a connection exists. It logs the action under
 * the menu category and resets the main activity on a new thread.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import app.analytics.LogCategory;
import app.cache.request.DemoConnection;
import app.tracking.AnalyticsLogger;

public final class DisconnectClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public DisconnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With no connection the tap does nothing: nothing is logged and no reset starts.
        if (App.getCurrentConnection() != null) {
            AnalyticsLogger.logEvent(LogCategory.MENU,
                    "Tap " + (App.getCurrentConnection() instanceof DemoConnection ? "Stop demo" : "Disconnect"), null);
            // The reset runs on its own thread, so the click handler returns at once.
            new Thread(new MainActivityResetRunnable(activity)).start();
        }
    }
}
