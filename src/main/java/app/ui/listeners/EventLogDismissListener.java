/*
 * Ends the event log activity whenever the watched dialog closes, however it was closed, and plays
 * a slide-out-to-right exit. overridePendingTransition has to follow finish to take effect.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EventLogActivity;

public final class EventLogDismissListener implements DialogInterface.OnDismissListener {

    public final EventLogActivity activity;

    public EventLogDismissListener(EventLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
        activity.overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_right);
    }
}
