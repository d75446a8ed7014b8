/*
 * Styles the four tab bar entries under root. The entry matching tab gets its dark icon and an
 * activeColor label, and the others get light icons and inactiveColor. Each entry is handled the
 * same way: find its icon and label by id, compare tab with that entry's Screen constant, then
 * choose the drawable and color. tab must be non-null, since equals is called on it.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

public final class MainTabStyleRunnable implements Runnable {
    public final View root;
    public final MainActivity.Screen tab;
    public final int activeColor;
    public final int inactiveColor;

    public MainTabStyleRunnable(View root, MainActivity.Screen tab, int activeColor, int inactiveColor) {
        this.root = root;
        this.tab = tab;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public final void run() {
        ImageView dashboardIcon = (ImageView) root.findViewById(R.id.dashboard_icon);
        MainActivity.Screen dashboard = MainActivity.Screen.DASHBOARD;
        // Example: with tab CONTROLS, the dashboard, alarms and IO entries get light icons and
        // inactiveColor, and only controls gets ic_controls_dark and activeColor.
        dashboardIcon.setImageResource(tab.equals(dashboard) ? R.drawable.ic_dashboard_dark : R.drawable.ic_dashboard_light);
        ((TextView) root.findViewById(R.id.dashboard_label)).setTextColor(tab.equals(dashboard) ? activeColor : inactiveColor);
        ImageView alarmsIcon = (ImageView) root.findViewById(R.id.alarms_icon);
        MainActivity.Screen alarms = MainActivity.Screen.ALARMS;
        alarmsIcon.setImageResource(tab.equals(alarms) ? R.drawable.ic_alarm_dark : R.drawable.ic_alarm_light);
        ((TextView) root.findViewById(R.id.alarms_label)).setTextColor(tab.equals(alarms) ? activeColor : inactiveColor);
        ImageView controlsIcon = (ImageView) root.findViewById(R.id.controls_icon);
        MainActivity.Screen controls = MainActivity.Screen.CONTROLS;
        controlsIcon.setImageResource(tab.equals(controls) ? R.drawable.ic_controls_dark : R.drawable.ic_controls_light);
        ((TextView) root.findViewById(R.id.controls_label)).setTextColor(tab.equals(controls) ? activeColor : inactiveColor);
        ImageView ioIcon = (ImageView) root.findViewById(R.id.io_icon);
        MainActivity.Screen io = MainActivity.Screen.IO;
        // The IO label test below is written negated but gives the same colors as the other
        // entries.
        ioIcon.setImageResource(tab.equals(io) ? R.drawable.ic_io_dark : R.drawable.ic_io_light);
        ((TextView) root.findViewById(R.id.io_label)).setTextColor(!tab.equals(io) ? inactiveColor : activeColor);
    }
}
