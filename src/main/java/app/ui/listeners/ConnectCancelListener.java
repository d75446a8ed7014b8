/*
 * Click handler for the not-supported dialog that first resets the connect activity's passcode
 * state and then dismisses that dialog, which is read from the activity at click time.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Reset passcode state and hide the not-supported dialog.
 */
public final class ConnectCancelListener implements View.OnClickListener {
    public final ConnectActivity activity;

    public ConnectCancelListener(ConnectActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View v) {
        activity.resetPasscodeState();
        activity.notSupportedDialog.dismiss();
    }
}
