package app.ui.fragments;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.views.GraphView;

import java.util.HashMap;
import java.util.List;

/**
 * A public final class that implements the {@link Runnable} interface.
 * Update the UI based on the connection status
 */
public final class ConnectionStateRunnable implements Runnable {
    public final View rootView;
    public final boolean connected;

    /**
     * Constructor to create a new ConnectionStateRunnable instance.
     *
     * @param rootView  The view for this object
     * @param connected True if connected to device
     */
    public ConnectionStateRunnable(final View rootView, final boolean connected) {
        this.rootView = rootView;
        this.connected = connected;
    }

    @Override
    public void run() {
        final ScrollView connectedContent = rootView.findViewById(R.id.connected_content);
        final ConstraintLayout disconnectedContent = rootView.findViewById(R.id.disconnected_content);

        ((GraphView) rootView.findViewById(R.id.graph_view)).setData(new HashMap<Long, List<GraphView.GraphPoint>>(), null);
        // Scrolls to the top before the visibility change, so a reconnect starts at the top.
        connectedContent.fullScroll(ScrollView.FOCUS_UP);
        connectedContent.setVisibility(connected ? View.VISIBLE : View.GONE);
        disconnectedContent.setVisibility(connected ? View.GONE : View.VISIBLE);

        if (!connected) {
            // Only hidden here; it is shown again by the graph refresh when its parameter is
            // visible.
            rootView.findViewById(R.id.graph_container).setVisibility(View.GONE);
        }
    }
}
