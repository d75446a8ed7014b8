package app.ui.fragments;

import com.obronex.casecontroller.views.GraphView;

import java.util.Comparator;

/**
 * A public final class that implements the {@link Comparator} interface to compare GraphPoint objects by their timestamp.
 */
public final class GraphPointTimeComparator implements Comparator<GraphView.GraphPoint> {
    /**
     * A static instance of the GraphPointTimeComparator object.
     */
    public static final GraphPointTimeComparator BY_TIME = new GraphPointTimeComparator();

    @Override
    public int compare(final GraphView.GraphPoint first, final GraphView.GraphPoint other) {
        // Long.compare gives ascending time order and cannot overflow the way subtracting two
        // longs could.
        return Long.compare(first.time, other.time);
    }
}
