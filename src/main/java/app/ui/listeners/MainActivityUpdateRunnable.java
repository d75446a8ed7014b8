/*
 * Refreshes MainActivity after a connection change. connected sets the dashboard state and, when
 * false, resets the alarms page and returns to the dashboard. Whether controller is null
 * separately decides the toolbar colors, status-bar flag, signal icon and subtitle. The drawer
 * menu is then updated through a posted MainMenuUpdateRunnable, followed by the tab bar, and the
 * title follows MainActivity.currentScreen.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

import app.casecontroller.CaseController;
import app.casecontroller.Parameter;
import app.tracking.AnalyticsLogger;
import app.ui.fragments.AbstractCaseFragment;
import app.ui.fragments.AlarmsFragment;
import app.ui.fragments.DashboardFragment;

public final class MainActivityUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean connected;
    public final CaseController controller;

    public MainActivityUpdateRunnable(MainActivity activity, boolean connected, CaseController controller) {
        this.activity = activity;
        this.connected = connected;
        this.controller = controller;
    }

    @Override
    public final void run() {
        AbstractCaseFragment[] fragments = MainActivity.tabPages;
        ((DashboardFragment) fragments[0]).setVisibleState(connected);
        if (!connected) {
            ((AlarmsFragment) MainActivity.tabPages[1]).reset();
            activity.selectScreen(MainActivity.Screen.DASHBOARD);
        }
        boolean hasConnection = controller != null;
        View toolbar = activity.findViewById(R.id.toolbar);
        // Without a controller, LIGHT_STATUS_BAR draws dark status icons to suit the white
        // toolbar. With one, VISIBLE is 0, so no flag is set.
        int uiVisibility = hasConnection ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        toolbar.setBackgroundResource(hasConnection ? R.color.bright_red : android.R.color.white);
        ImageView drawerButton = (ImageView) toolbar.findViewById(R.id.drawer_button);
        if (hasConnection) {
            drawerButton.setColorFilter(activity.getColor(android.R.color.white));
        } else {
            drawerButton.setColorFilter(null);
        }
        // INVISIBLE keeps the space in the layout.
        toolbar.findViewById(R.id.signal_strength).setVisibility(hasConnection ? View.VISIBLE : View.INVISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setTextColor(activity.getColor(hasConnection ? android.R.color.white : R.color.black_cc));
        TextView subtitle = (TextView) toolbar.findViewById(R.id.subtitle);
        subtitle.setTextColor(activity.getColor(!hasConnection ? R.color.black_cc : android.R.color.white));
        if (hasConnection) {
            Parameter device = controller.owner;
            // A null name or address becomes an empty string, so the %1 and %2 replacements never
            // receive null.
            String name = device.getName() != null ? device.getName() : "";
            String address = device.getAddress() != null ? String.valueOf(device.getAddress()) : "";
            AnalyticsLogger.logScreen("MainActivity");
            // replace is plain text substitution, not String.format: every "%1" in the template
            // becomes the name and every "%2" the address.
            subtitle.setText(activity.getString(R.string.dashboard_subtitle_connected).replace("%1", name).replace("%2", address));
        } else {
            toolbar.findViewById(R.id.signal_strength).setVisibility(View.INVISIBLE);
            subtitle.setText(activity.getString(R.string.dashboard_subtitle_disconnected));
        }
        // The flag chosen above is only applied here, after the colors and texts are set.
        toolbar.setSystemUiVisibility(uiVisibility);
        View drawer = activity.findViewById(R.id.drawer_layout);
        // Posting defers the drawer menu update until after this runnable has finished, on the
        // drawer view's queue.
        drawer.post(new MainMenuUpdateRunnable(activity, drawer, hasConnection, controller));
        activity.updateTabBar(controller);
        MainActivity.Screen screen = MainActivity.currentScreen;
        if (screen != null) {
            // The switch uses the ordinal, so titles depend on the Screen declaration order: 0
            // dashboard, 1 alarms, 2 controls, 3 IO. Any later constant leaves the title
            // unchanged.
            switch (screen.ordinal()) {
                case 0:
                    activity.setTitle(R.string.dashboard_title);
                    break;
                case 1:
                    activity.setTitle(R.string.alarms_title);
                    break;
                case 2:
                    activity.setTitle(R.string.controls_title);
                    break;
                case 3:
                    activity.setTitle(R.string.io_title);
                    break;
            }
            // Tab colors are refreshed only when a current screen is set.
            activity.updateTabColors(MainActivity.currentScreen, activity.findViewById(R.id.tabbar));
        }
    }
}
