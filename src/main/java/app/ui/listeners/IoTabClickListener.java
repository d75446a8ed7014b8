/*
 * Switches the main activity to the IO screen when its tab is tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

public final class IoTabClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public IoTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.switchScreen(MainActivity.Screen.IO);
    }
}
