/*
 * Click handler that runs the activity's own back-press handling, then replaces the default
 * transition with a slide from the left that pushes the current screen out to the right.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;

/**
 * Call on back button pressed.
 */
public final class BackPressClickListener implements View.OnClickListener {
    public final ToolbarActivity activity;

    public BackPressClickListener(ToolbarActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
        // Called after onBackPressed so that the custom animation applies to the transition that
        // call started.
        activity.overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
    }
}
