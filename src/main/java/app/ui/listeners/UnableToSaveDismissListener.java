/*
 * Click handler whose only effect is to dismiss the dialog given at construction; the clicked view
 * is ignored.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

public final class UnableToSaveDismissListener  implements View.OnClickListener {
    public final Dialog dialog;

    public UnableToSaveDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
