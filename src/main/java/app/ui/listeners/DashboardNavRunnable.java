package app.ui.listeners;

import com.obronex.casecontroller.activities.MainActivity;

/**
 * Closes the drawer on the end side, then switches to the dashboard screen.
 */
public final class DashboardNavRunnable implements Runnable {

    public final MainActivity activity;

    public DashboardNavRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 8388613 is Gravity.END
        MainActivity.drawerLayout.closeDrawer(8388613);
        activity.switchScreen(MainActivity.Screen.DASHBOARD);
    }
}
