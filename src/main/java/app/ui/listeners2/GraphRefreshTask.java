/*
 * Runnable wrapper that calls GraphView.refresh, so the refresh can be posted or scheduled like
 * any other task.
 */
package app.ui.listeners2;

import com.obronex.casecontroller.views.GraphView;

public final class GraphRefreshTask implements Runnable {
    public final GraphView graphView;

    public GraphRefreshTask(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public final void run() {
        this.graphView.refresh();
    }
}
