/*
 * Observer that refreshes the main screen's tab bar from the current connection's settings on each
 * notification. Its arguments are ignored, and it does nothing while there is no connection or the
 * connection has no settings.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import java.util.Observable;
import java.util.Observer;

public final class MainActivityObserver implements Observer {
    public final MainActivity mainActivity;

    public MainActivityObserver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null){
            this.mainActivity.updateTabBar(App.getCurrentConnection().getSettings());
        }
    }
}
