package app.ui.listeners;

import com.obronex.casecontroller.views.GraphView;

import java.util.Comparator;

/**
 * Compare according to timestamp.
 */
public final class TimestampComparator implements Comparator<GraphView.Point> {
    public static final TimestampComparator INSTANCE = new TimestampComparator();

    @Override
    public int compare(GraphView.Point lhs, GraphView.Point rhs) {
        return Long.compare(lhs.timestamp, rhs.timestamp);
    }
}
