package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.ListPickerActivity;

/**
 * Save button of the unsaved changes dialog: closes the dialog, then returns the selection.
 */
public final class ListPickerSaveChangesListener implements View.OnClickListener {

    public final ListPickerActivity activity;
    public final Dialog dialog;

    public ListPickerSaveChangesListener(ListPickerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Closed before returnSelection runs, so the dialog is gone whatever that call does next.
        dialog.dismiss();
        activity.returnSelection();
    }
}
