/*
 * Handles the button that confirms the terms and conditions. Once activity.allAccepted() passes,
 * it logs an "Accepted" action under the T_AND_P category to every tracker in
 * AnalyticsLogger.trackers. It then saves the acceptance flag in preferences and replaces the
 * whole task with MainActivity.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obronex.casecontroller.activities.AcceptConditionsActivity;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import app.analytics.Analytics;
import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

public final class AcceptTermsClickListener implements View.OnClickListener {
    public final AcceptConditionsActivity activity;

    public AcceptTermsClickListener(AcceptConditionsActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        // If not every condition is accepted, the tap does nothing: no event is logged, nothing is
        // stored and the screen stays open.
        if (activity.allAccepted()) {
            String category = LogCategory.T_AND_P.toString();
            for (Analytics analytics : AnalyticsLogger.trackers) {
                // A new Bundle is built for each tracker, so no two clients are handed the same
                // instance.
                Bundle bundle = new Bundle();
                bundle.putString("action", "Accepted");
                analytics.client.logEvent(category, bundle);
            }
            // apply() writes the flag in the background without blocking the click.
            AppHelper.getPreferences(App.instance).edit().putBoolean("PREF_KEY_ACCEPTED_CONDITIONS", true).apply();
            Intent intent = new Intent(activity, MainActivity.class);
            // With NEW_TASK, CLEAR_TASK removes every activity already in the task, including the
            // terms screen, so Back cannot return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
