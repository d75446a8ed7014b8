/*
 * Runnable that hides a GraphView's marker label with INVISIBLE. Unlike GONE, this keeps the
 * label's space, so nearby views don't shift.
 */
package app.ui.listeners2;

import android.view.View;

import com.obronex.casecontroller.views.GraphView;

public final class GraphHideLabelTask implements Runnable {
    public final GraphView graphView;

    public GraphHideLabelTask(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public final void run() {
        this.graphView.markerLabel.setVisibility(View.INVISIBLE);
    }
}
