/*
 * Closes the dialog passed to the constructor when its view is clicked, and touches nothing else.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

public final class DismissBackupDetailsListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissBackupDetailsListener(Dialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
