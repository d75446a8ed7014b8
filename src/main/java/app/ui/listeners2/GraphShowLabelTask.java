/*
 * Runnable that puts the given text into a GraphView's marker label and makes it visible. It
 * leaves the label's position unchanged.
 */
package app.ui.listeners2;

import android.view.View;

import com.obronex.casecontroller.views.GraphView;

public final class GraphShowLabelTask implements Runnable {
    public final GraphView graphView;
    public final String labelText;

    public GraphShowLabelTask(GraphView graphView, String labelText) {
        this.graphView = graphView;
        this.labelText = labelText;
    }

    @Override
    public final void run() {
        this.graphView.markerLabel.setText(this.labelText);
        this.graphView.markerLabel.setVisibility(View.VISIBLE);
    }
}
