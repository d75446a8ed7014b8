package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

/**
 * Dismiss disconnect dialog.
 */
public final class DismissDialogClickListener2 implements View.OnClickListener {
    public static final DismissDialogClickListener2 INSTANCE = new DismissDialogClickListener2();

    @Override
    public void onClick(View v) {
        MainActivity.disconnectDialog.dismiss();
    }
}
