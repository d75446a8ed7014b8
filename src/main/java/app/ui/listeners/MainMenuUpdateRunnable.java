/*
 * Refreshes the main menu drawer for the connection state. It shows or hides the disconnect button
 * and labels it for a Bluetooth LE or demo connection, fills in the access level and app version
 * texts, and greys out the menu entries when not connected. The connected flag and the controller
 * are captured at construction, but the button label depends on the current connection when run
 * executes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

import app.bluetooth.connection.BleConnection;
import app.casecontroller.CaseController;

public final class MainMenuUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final View rootView;
    public final boolean connected;
    public final CaseController controller;

    public MainMenuUpdateRunnable(MainActivity activity,
                                  View rootView,
                                  boolean connected, CaseController controller) {
        this.activity = activity;
        this.rootView = rootView;
        this.connected = connected;
        this.controller = controller;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        TextView view = (TextView) rootView.findViewById(R.id.big_red_button);
        view.setVisibility(connected ? View.VISIBLE : View.GONE);
        view.setOnClickListener(null);
        // Any connection that is not a BleConnection, including a null one, gets the stop demo
        // mode label.
        if (App.getCurrentConnection() instanceof BleConnection) {
            view.setText(R.string.main_menu_button_disconnect);
        } else {
            view.setText(R.string.main_menu_button_stop_demo_mode);
        }
        // A new DisconnectClickListener is attached on every refresh, even when the button is
        // hidden.
        view.setOnClickListener(new DisconnectClickListener(activity));
        // Stays null while disconnected, which clears the access level text; controller is only read
        // when connected.
        String accessLevelText = null;
        if (connected) {
            // The %1 placeholder in the resource string is replaced with the controller's access
            // level, so a level of 2 puts 2 in its place; the controller must be non-null whenever
            // connected is true.
            accessLevelText = activity.getString(R.string.main_menu_access_level).replace("%1", String.valueOf(controller.accessLevel));
        }
        ((TextView) rootView.findViewById(R.id.access_level)).setText(accessLevelText);
        ((TextView) rootView.findViewById(R.id.app_version)).setText(activity.getString(R.string.main_menu_app_version).replace("%1", "1.2.423"));
        // One colour is used for every menu icon and label below: white when connected, bluish
        // grey when not.
        int color = activity.getColor(connected ? android.R.color.white : R.color.bluish_grey);
        ((ImageView) activity.findViewById(R.id.graph_ic)).setColorFilter(color);
        ((TextView) activity.findViewById(R.id.graph_label)).setTextColor(color);
        ((ImageView) activity.findViewById(R.id.quick_setup_ic)).setColorFilter(color);
        ((TextView) activity.findViewById(R.id.quick_setup_label)).setTextColor(color);
        ((ImageView) activity.findViewById(R.id.parameter_menu_ic)).setColorFilter(color);
        ((TextView) activity.findViewById(R.id.parameter_menu_label)).setTextColor(color);
        ((ImageView) activity.findViewById(R.id.event_log_ic)).setColorFilter(color);
        ((TextView) activity.findViewById(R.id.event_log_label)).setTextColor(color);
        ((ImageView) activity.findViewById(R.id.controller_info_ic)).setColorFilter(color);
        ((TextView) activity.findViewById(R.id.controller_info_label)).setTextColor(color);
        // The test button is hidden on every refresh, whether connected or not.
        MainActivity.drawerLayout.findViewById(R.id.test_button).setVisibility(View.GONE);
    }
}
