/*
 * Sets the main activity's title from the static current screen.
 */
package app.ui.listeners;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

public final class TitleUpdateRunnable implements Runnable {

    public final MainActivity activity;

    public TitleUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Ordinals 0 to 3 pick the dashboard, alarms, controls and IO titles in that order. Any
        // other ordinal leaves the title unchanged.
        int ordinal = MainActivity.currentScreen.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        activity.setTitle(R.string.io_title);
                    }
                } else {
                    activity.setTitle(R.string.controls_title);
                }
            } else {
                activity.setTitle(R.string.alarms_title);
            }
        } else {
            activity.setTitle(R.string.dashboard_title);
        }
    }
}
