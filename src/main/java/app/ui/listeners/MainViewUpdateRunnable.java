/*
 * Refreshes the main view for the current connection state and alarm count. It also attaches
 * listeners to the four tab buttons.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

public final class MainViewUpdateRunnable implements Runnable {

    public final MainActivity activity;
    public final View rootView;
    public final boolean connected;
    public final int alarmCount;

    public MainViewUpdateRunnable(MainActivity activity, View rootView, boolean connected, int alarmCount) {
        this.activity = activity;
        this.rootView = rootView;
        this.connected = connected;
        this.alarmCount = alarmCount;
    }

    @Override
    public final void run() {
        // The not-connected overlay is hidden when connected and shown when not connected.
        rootView.findViewById(R.id.not_connected_overlay).setVisibility(connected ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.alarms_count)).setText(String.valueOf(alarmCount));
        // Example: an alarm count of 2 shows a "2" badge; a count of 0 or below hides it with
        // GONE.
        rootView.findViewById(R.id.alarms_count).setVisibility(alarmCount > 0 ? View.VISIBLE : View.GONE);
        // New listener objects are created on every run and replace the earlier ones, since a view
        // holds only one click listener.
        rootView.findViewById(R.id.dashboard_button).setOnClickListener(new MainDashboardClick(activity));
        rootView.findViewById(R.id.alarms_button).setOnClickListener(new AlarmsTabClickListener(activity));
        rootView.findViewById(R.id.controls_button).setOnClickListener(new MainControlsClickListener(activity));
        rootView.findViewById(R.id.io_button).setOnClickListener(new IoTabClickListener(activity));
    }
}
