/*
 * Fills a container with at most one inflated row showing the given text. It then tints every text
 * view under the parent to match the connection state. The container is emptied on every run, so
 * running it again replaces the row instead of stacking a second copy.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

public final class ButtonRowRunnable implements Runnable {

    public final ToolbarActivity activity;
    public final LinearLayout container;
    /**
     * A layout id of zero or below means no row, and the container is left empty.
     */
    public final int layoutId;
    public final ConstraintLayout parent;
    public final String text;
    public final View.OnClickListener listener;

    public ButtonRowRunnable(ToolbarActivity activity, LinearLayout container, int layoutId, ConstraintLayout parent, String text, View.OnClickListener listener) {
        this.activity = activity;
        this.container = container;
        this.layoutId = layoutId;
        this.parent = parent;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Clearing happens before the id check, so an id of zero still removes any earlier row.
        container.removeAllViews();
        if (layoutId > 0) {
            // The view is inflated against the parent to get its layout params but is not attached
            // there; it is added to the container below.
            View view = activity.getLayoutInflater().inflate(layoutId, parent, false);
            ((TextView) view.findViewById(R.id.text)).setText(text);
            // The listener is set on the container rather than on the inflated view, so a tap
            // anywhere in the container's bounds triggers it.
            container.setOnClickListener(listener);
            container.addView(view);
            // White when a connection exists, charcoal grey when none exists. The color resolves
            // to a value before it is applied recursively to the whole parent, not only to the new
            // row.
            int color = App.getCurrentConnection() != null ? android.R.color.white : R.color.charcoal_grey;
            activity.setTextColorRecursive(parent, activity.getColor(color));
        }
    }
}
