/*
 * Click handler that only dismisses the dialog it was built with and holds no other state.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

public final class ConnectDialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public ConnectDialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = this.dialog;
        dialog.dismiss();
    }
}
