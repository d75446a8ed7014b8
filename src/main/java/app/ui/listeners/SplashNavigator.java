/*
 * Leaves the splash screen for the given activity, but only while the splash screen is still
 * resumed.
 */
package app.ui.listeners;

import android.content.Intent;

import com.obronex.casecontroller.activities.SplashActivity;

public final class SplashNavigator implements Runnable {

    public final SplashActivity activity;
    public final Class target;

    public SplashNavigator(SplashActivity activity, Class target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        // If the user left the splash screen before this runs, nothing is started.
        if (activity.resumed) {
            Intent intent = new Intent(activity, target);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the splash screen is
            // not left on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
