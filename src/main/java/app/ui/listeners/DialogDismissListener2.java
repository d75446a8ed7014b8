package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.ListPickerActivity;

/**
 * Cancel handler for a list picker dialog: closes the dialog, then closes the picker.
 */
public final class DialogDismissListener2 implements View.OnClickListener {

    public final ListPickerActivity activity;
    public final Dialog dialog;

    public DialogDismissListener2(ListPickerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.returnSelection();
    }
}
