/*
 * Stateless comparator, shared through one instance, that orders graph points by ascending time.
 * Long.compare avoids the overflow that subtracting two longs could cause.
 */
package app.ui.listeners;

import com.obronex.casecontroller.views.GraphView;

import java.util.Comparator;

/**
 * Compare according to timestamp.
 */
public final class TimestampComparator implements Comparator<GraphView.GraphPoint> {
    public static final TimestampComparator INSTANCE = new TimestampComparator();

    @Override
    public int compare(GraphView.GraphPoint lhs, GraphView.GraphPoint rhs) {
        return Long.compare(lhs.time, rhs.time);
    }
}
