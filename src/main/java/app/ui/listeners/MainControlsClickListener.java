/*
 * Click handler that switches the main activity to its CONTROLS screen, whichever view was
 * clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

public final class MainControlsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainControlsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchScreen(MainActivity.Screen.CONTROLS);
    }
}
