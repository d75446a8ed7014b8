/*
 * Runnable that swaps the content of a toolbar container. It clears the container, adds the given
 * view when there is one and, if asked, recolours all text under the parent group.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

/**
 * Replace the container's content and optionally recolor the text in the parent view group.
 */
public final class ViewSwapRunnable implements Runnable {
    public final ToolbarActivity activity;
    public final View view;
    public final boolean showBackground;
    public final ViewGroup parent;
    public final LinearLayout container;

    public ViewSwapRunnable(ToolbarActivity actActivity, LinearLayout actContainer, View actView, boolean isShowBackground,
            ViewGroup actParent) {
        activity = actActivity;
        container = actContainer;
        view = actView;
        showBackground = isShowBackground;
        parent = actParent;
    }

    @Override
    public void run() {
        container.removeAllViews();
        // A null view leaves the container empty.
        if (view != null) {
            container.addView(view);
        }
        if (showBackground) {
            // Text turns white while a connection exists and charcoal grey when there is none. The
            // colour resource is resolved through the activity.
            final int colorID = App.getCurrentConnection() != null ? android.R.color.white : R.color.charcoal_grey;
            activity.setTextColorRecursive(parent, activity.getColor(colorID));
        }
    }
}
