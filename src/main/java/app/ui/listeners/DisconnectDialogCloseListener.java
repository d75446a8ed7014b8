/*
 * Stateless click handler, shared through one instance, that dismisses the dialog held in
 * MainActivity's static disconnectDialog field.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;

/**
 * Dismiss disconnect dialog.
 */
public final class DisconnectDialogCloseListener implements View.OnClickListener {
    public static final DisconnectDialogCloseListener INSTANCE = new DisconnectDialogCloseListener();

    @Override
    public void onClick(View v) {
        MainActivity.disconnectDialog.dismiss();
    }
}
