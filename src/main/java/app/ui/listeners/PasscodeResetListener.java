/*
 * Abandons the current connection attempt from the connection error dialog. It disconnects the
 * transport, clears the passcode, fades out the connecting overlay and closes the dialog.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;
import com.obronex.casecontroller.utils.App;

import app.bluetooth.connection.BleConnectionManager;

public final class PasscodeResetListener implements View.OnClickListener {

    public final ConnectActivity activity;

    public PasscodeResetListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The passcode overlay is made fully opaque again, so it is shown at full strength for new
        // input.
        activity.findViewById(R.id.passcode_overlay).setAlpha(1.0F);
        ((BleConnectionManager) App.transport).disconnect();
        // The input is cleared and then refreshed through the append path with an empty digit, so
        // every passcode box shows blank.
        activity.passcodeInput = "";
        activity.appendPasscodeDigit("");
        View overlay = activity.findViewById(R.id.connecting_overlay);
        // The animator runs from 1 to 0 over the platform's short animation time. Each update is
        // passed to the listener, which fades the connecting overlay out.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.addUpdateListener(new FadeViewAnimatorListener(overlay));
        animator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.start();
        activity.connectionErrorDialog.dismiss();
    }
}
