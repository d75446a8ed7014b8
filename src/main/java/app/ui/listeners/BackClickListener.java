/*
 * Closes the toolbar screen on a tap, as if the back key were pressed, and slides the screen out
 * downwards.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;

public final class BackClickListener implements View.OnClickListener {

    public final ToolbarActivity activity;

    public BackClickListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
        // This is called right after the back press, so it applies to that closing transition:
        // nothing animates in and the old screen slides out to the bottom.
        activity.overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
    }
}
