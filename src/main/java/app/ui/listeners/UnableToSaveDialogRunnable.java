/*
 * Handles a failed save in EditParameterActivity. It clears the in-progress row marker in the
 * activity's enum selection adapter, then shows an unable-to-save message dialog. That dialog's
 * button closes it through UnableToSaveDismissListener.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;

import app.eventlog.ListPickerAdapter;
import app.util.AppHelper;

public final class UnableToSaveDialogRunnable implements Runnable {
    public final EditParameterActivity activity;

    public UnableToSaveDialogRunnable(EditParameterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        ListPickerAdapter adapter = activity.enumSelection;
        // Without an adapter, only the dialog is shown.
        if (adapter != null) {
            // clear the selection and refresh the previously selected row
            int selected = adapter.progressPosition;
            // -1 stands for no row; the old position was saved first so that row can still be
            // redrawn.
            adapter.progressPosition = -1;
            if (selected != -1) {
                adapter.notifyItemChanged(selected);
            }
            adapter.notifyItemChanged(-1);
        }
        Dialog dialog = AppHelper.createResourceMessageDialog(activity, R.string.dialogs_unable_to_save_title, R.string.dialogs_unable_to_save_message,
                R.string.dialogs_unable_to_save_positive_button);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new UnableToSaveDismissListener(dialog));
        dialog.show();
    }
}
