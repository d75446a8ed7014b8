/*
 * Runnable that sets a label's text and moves the label so its vertical centre sits at labelY,
 * using the top margin of its ConstraintLayout params.
 */
package app.ui.listeners2;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class GraphLabelPlaceTask implements Runnable {
    public final TextView labelView;
    public final String labelText;
    public final float labelY;

    public GraphLabelPlaceTask(TextView labelView, String labelText, float labelY) {
        this.labelView = labelView;
        this.labelText = labelText;
        this.labelY = labelY;
    }

    @Override
    public final void run() {
        labelView.setText(labelText);
        ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();
        // The label's parent must be a ConstraintLayout, or this cast throws.
        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
        // Half the height is subtracted to centre the label: labelY 100 with height 30 gives a
        // margin of 85. The height is the last measured one.
        constraintParams.topMargin = ((int) labelY) - (labelView.getHeight() / 2);
        labelView.setLayoutParams(constraintParams);
    }
}
