/*
 * Click handler for a dialog on the backup details screen: it starts the activity's transfer, then
 * dismisses the dialog, and ignores which view was tapped.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

public final class MainSwitchAllowListener  implements View.OnClickListener {
    public final BackupFileDetailsActivity activity;
    public final Dialog dialog;

    public MainSwitchAllowListener(BackupFileDetailsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.startTransfer();
        dialog.dismiss();
    }
}
