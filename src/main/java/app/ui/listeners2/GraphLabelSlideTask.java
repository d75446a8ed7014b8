/*
 * Runnable that centres the marker label horizontally on labelX by shifting it left by half its
 * width, then makes it visible.
 */
package app.ui.listeners2;

import android.view.View;

import com.obronex.casecontroller.views.GraphView;

public final class GraphLabelSlideTask implements Runnable {
    public final GraphView graphView;
    public final float labelX;

    public GraphLabelSlideTask(GraphView graphView, float labelX) {
        this.graphView = graphView;
        this.labelX = labelX;
    }

    @Override
    public final void run() {
        // For example, labelX 200 with a width of 60 gives a translation of 170.
        this.graphView.markerLabel.setTranslationX(this.labelX - (this.graphView.markerLabel.getWidth() / 2.0f));
        this.graphView.markerLabel.setVisibility(View.VISIBLE);
    }
}
