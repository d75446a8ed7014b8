/*
 * Binds the main screen to the current session. When a connection with a settings controller
 * exists, the activity's observers are registered on both and the session view is built from that
 * controller; otherwise the dashboard is shown and the session is cleared.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;

public final class AttachObserversRunnable implements Runnable {

    public final MainActivity activity;

    public AttachObserversRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Connection connection = App.getCurrentConnection();
        if (connection != null) {
            CaseController controller = connection.getSettings();
            if (controller != null) {
                // The controller observer is registered before the connection observer, and both
                // are registered before the session view is first drawn.
                controller.addObserver(activity.controllerObserver);
                connection.addObserver(activity.connectionObserver);
                activity.updateSession(controller);
                // The return keeps a connected session from falling through to the dashboard reset
                // below.
                return;
            }
        }
        // Reached when there is no connection, or when the connection has no settings yet; both
        // cases are handled as disconnected.
        activity.switchScreen(MainActivity.Screen.DASHBOARD);
        activity.updateSession(null);
    }
}
