/*
 * Opens the app settings screen from the main menu. It logs the tap and ends the dashboard's
 * analytics session first, then starts the screen with a slide-in from the right.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.MainActivity;

import app.analytics.LogCategory;
import app.ui.fragments.DashboardFragment;
import app.tracking.AnalyticsLogger;

public final class OpenSettingsClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsLogger.logEvent(LogCategory.MENU, "Open App Settings", null);
        ((DashboardFragment) MainActivity.tabPages[0]).endAnalyticsSession();
        // Request code 1 identifies this launch when the result comes back to the main activity.
        activity.startActivityForResult(new Intent(activity, AppSettingsActivity.class), 1);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }
}
