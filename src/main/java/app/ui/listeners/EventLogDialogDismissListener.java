/*
 * Click handler that only dismisses the dialog it was built with; it behaves the same as
 * ConnectDialogDismissListener.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

public final class EventLogDialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public EventLogDialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = this.dialog;
        dialog.dismiss();
    }
}
