/*
 * Closes the navigation drawer on the end side and shows the dashboard screen.
 */
package app.ui.listeners;

import android.view.Gravity;

import com.obronex.casecontroller.activities.MainActivity;

public final class DashboardNavRunnable implements Runnable {

    public final MainActivity activity;

    public DashboardNavRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The drawer layout is a static field of the activity, not one read from this instance.
        MainActivity.drawerLayout.closeDrawer(Gravity.END);
        activity.switchScreen(MainActivity.Screen.DASHBOARD);
    }
}
