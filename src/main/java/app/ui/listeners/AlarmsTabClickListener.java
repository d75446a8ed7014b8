/*
 * Switches MainActivity to the alarms screen through selectScreen on every click, whichever view
 * was tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

public final class AlarmsTabClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AlarmsTabClickListener(MainActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        activity.selectScreen(MainActivity.Screen.ALARMS);
    }
}
