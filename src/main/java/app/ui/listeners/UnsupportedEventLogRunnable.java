/*
 * Tells the user that the event log is not supported. When the dialog closes, the event log
 * dismiss handler runs.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EventLogActivity;

import app.util.AppHelper;

public final class UnsupportedEventLogRunnable implements Runnable {

    public final EventLogActivity activity;

    public UnsupportedEventLogRunnable(EventLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Dialog dialog = AppHelper.createResourceMessageDialog(activity, R.string.dialogs_unsupported_event_log_title,
                R.string.dialogs_unsupported_event_log_message, R.string.dialogs_unsupported_event_log_positive_button);
        // The dismiss listener fires however the dialog is closed, including through the button
        // below.
        dialog.setOnDismissListener(new EventLogDismissListener(activity));
        dialog.findViewById(R.id.positive_button).setOnClickListener(new EventLogDialogDismissListener(dialog));
        // The dialog is shown only if the activity is not finishing, so it is never attached to a
        // closing screen.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
