/*
 * Ends the current session. It detaches listeners, disconnects the BLE transport, clears the
 * stored connection, updates MainActivity for no session, and finally posts a DashboardNavRunnable
 * on the drawer layout.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import app.bluetooth.connection.BleConnectionManager;

public final class MainActivityResetRunnable implements Runnable {
    public final MainActivity activity;

    public MainActivityResetRunnable(MainActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        // The static flag is raised before disconnect() is called.
        MainActivity.suppressDisconnect = true;
        // App.getCurrentConnection() must be non-null here, because its listeners field is read
        // directly.
        App.getCurrentConnection().listeners.clear();
        ((BleConnectionManager) App.transport).disconnect();
        App.setCurrentConnection(null);
        activity.updateSession(null);
        MainActivity.drawerLayout.post(new DashboardNavRunnable(activity));
    }
}
