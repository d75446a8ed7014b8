/*
 * Observer that keeps the toolbar's signal-strength icon in step with notifications that carry a
 * Parameter.Priority, ignoring any other argument type. With no current connection the icon is
 * hidden, keeping its space. Otherwise it is shown with one of three Bluetooth drawables, chosen
 * by the priority's position in its enum.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.utils.App;

import app.casecontroller.Parameter;

import java.util.Observable;
import java.util.Observer;

/**
 * Hide or set correct signal strength.
 */
public final class MainSignalObserver implements Observer {
    public final MainActivity activity;

    public MainSignalObserver(MainActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Parameter.Priority) {
            final Parameter.Priority priority = (Parameter.Priority) arg;
            final ImageView signalStrengthIcon = (ImageView) activity.findViewById(R.id.toolbar).findViewById(R.id.signal_strength);
            // Show the drawable matching the signal strength.
            if (App.getCurrentConnection() == null || priority == null) {
                signalStrengthIcon.setVisibility(View.INVISIBLE);
            } else {
                signalStrengthIcon.setVisibility(View.VISIBLE);
                // Ordinals 0, 1 and 2 map to drawables 1, 2 and 3; e.g. the second declared
                // priority has ordinal 1 and shows the second image. Reordering the enum constants
                // changes which icon appears.
                switch (priority.ordinal()) {
                    case 0:
                        signalStrengthIcon.setImageResource(R.drawable.bluetooth_connection_white_1);
                        break;
                    case 1:
                        signalStrengthIcon.setImageResource(R.drawable.bluetooth_connection_white_2);
                        break;
                    case 2:
                        signalStrengthIcon.setImageResource(R.drawable.bluetooth_connection_white_3);
                        break;
                }
            }
        }
    }
}
