/*
 * When the given parameter is writable, turns the connect screen into passcode entry: it clears
 * the typed code, shows and animates the passcode overlay, and adds a toolbar text button wired to
 * PasscodeConfirmListener. Otherwise it calls connectToDevice with null.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import app.casecontroller.Parameter;

public class ConnectPasscodeThread extends Thread {
    public final ConnectActivity activity;
    public final Parameter state;

    public ConnectPasscodeThread(ConnectActivity activity, Parameter state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        // Show the passcode entry overlay
        if (state.isWritable()) {
            activity.setTitle(R.string.connecting_passcode_title);
            // The stored code is cleared first, then appendPasscodeDigit is called with an empty
            // string, so the entry starts with no digits.
            activity.passcodeInput = "";
            activity.appendPasscodeDigit("");
            final View passcodeOverlay = activity.findViewById(R.id.passcode_overlay);
            // The view changes are posted to the overlay's message queue instead of being made on
            // this thread; the queue runs them in order, so the overlay is visible before the
            // animator starts.
            passcodeOverlay.post(new ConnectShowViewRunnable(passcodeOverlay));
            ValueAnimator animator = ValueAnimator.ofInt(0, 1);
            animator.addUpdateListener(new ViewFractionUpdater(passcodeOverlay));
            animator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
            passcodeOverlay.post(() -> animator.start());

            // The toolbar is passed only for layout parameters, because attachToRoot is false;
            // attachRightView then places the button.
            final TextView okButton = (TextView) activity.getLayoutInflater().inflate(
                    R.layout.toolbar_right_text_button,
                    (ViewGroup) activity.findViewById(R.id.toolbar),
                    false);
            activity.attachRightView(okButton);
            okButton.setOnClickListener(new PasscodeConfirmListener(activity));
        } else {
            activity.connectToDevice(null);
        }
    }
}
