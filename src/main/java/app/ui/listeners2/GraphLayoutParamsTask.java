/*
 * Runnable that replaces the layout params of a GraphView's x-axis row with the given
 * ConstraintLayout params. Setting new params also requests a new layout of that row.
 */
package app.ui.listeners2;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obronex.casecontroller.views.GraphView;

public final class GraphLayoutParamsTask implements Runnable {
    public final GraphView graphView;
    public final ConstraintLayout.LayoutParams labelParams;

    public GraphLayoutParamsTask(GraphView graphView, ConstraintLayout.LayoutParams labelParams) {
        this.graphView = graphView;
        this.labelParams = labelParams;
    }

    @Override
    public final void run() {
        this.graphView.xAxisLayout.setLayoutParams(this.labelParams);
    }
}
