package app.ui.listeners2;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Places a label vertically centred on labelY inside a ConstraintLayout parent.
 */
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
        TextView textView = this.labelView;
        String string = this.labelText;
        float f = this.labelY;
        textView.setText(string);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        // The cast fails unless the parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) layoutParams;
        ((ViewGroup.MarginLayoutParams) layoutParams2).topMargin = ((int) f) - (textView.getHeight() / 2);
        textView.setLayoutParams(layoutParams2);
    }
}
