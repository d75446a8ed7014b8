/*
 * Redraws the three-box passcode display from the current input. A submit button is then put in
 * the toolbar that is enabled only when the input is empty or complete.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

public final class PasscodeViewRunnable implements Runnable {

    public final ConnectActivity activity;

    public PasscodeViewRunnable(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The underline of each box marks where the next digit goes. Example: with "5" entered,
        // only the second line is blue.
        activity.findViewById(R.id.passcode_1_line)
                .setBackgroundResource(activity.passcodeInput.length() == 0 ? R.color.dark_sky_blue : R.color.light_grey_two);
        View secondLine = activity.findViewById(R.id.passcode_2_line);
        int length = activity.passcodeInput.length();
        boolean canSubmit = true;
        // The second line is highlighted only at length 1, the next free position.
        secondLine.setBackgroundResource(length == 1 ? R.color.dark_sky_blue : R.color.light_grey_two);
        // The third line is blue from length 2 onwards, so with three digits it also stays blue.
        activity.findViewById(R.id.passcode_3_line)
                .setBackgroundResource(activity.passcodeInput.length() < 2 ? R.color.light_grey_two : R.color.dark_sky_blue);
        ((TextView) activity.findViewById(R.id.passcode_1))
                .setText(activity.passcodeInput.length() > 0 ? String.valueOf(activity.passcodeInput.charAt(0)) : "");
        ((TextView) activity.findViewById(R.id.passcode_2))
                .setText(activity.passcodeInput.length() > 1 ? String.valueOf(activity.passcodeInput.charAt(1)) : "");
        ((TextView) activity.findViewById(R.id.passcode_3))
                .setText(activity.passcodeInput.length() > 2 ? String.valueOf(activity.passcodeInput.charAt(2)) : "");
        // The button is inflated against the toolbar only to get its layout params. It is not
        // attached here but passed to the activity below.
        TextView button = (TextView) activity.getLayoutInflater()
                .inflate(R.layout.toolbar_right_text_button, (ViewGroup) activity.findViewById(R.id.toolbar), false);
        // Submitting is only possible with an empty or a complete passcode
        if (activity.passcodeInput.length() != 0 && activity.passcodeInput.length() != 3) {
            // Example: one or two digits clear canSubmit, while lengths 0 and 3 keep it true.
            canSubmit = false;
        }
        // Charcoal grey marks a usable button and bluish grey a disabled one; the listener below
        // gets the same flag.
        int color = canSubmit ? R.color.charcoal_grey : R.color.bluish_grey;
        button.setTextColor(activity.getColor(color));
        button.setOnClickListener(new PasscodeSubmitListener(activity, canSubmit));
        // A new button is created on every refresh and handed to the activity to replace the
        // earlier right-hand view.
        activity.attachRightViewAnimated(button, false);
    }
}
