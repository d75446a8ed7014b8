/*
 * Flips the second acceptance flag, accepted[1], on each click, then has the activity redraw its
 * views.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.AcceptConditionsActivity;

public final class ToggleSecondConditionListener implements View.OnClickListener {
    public final AcceptConditionsActivity activity;

    public ToggleSecondConditionListener(AcceptConditionsActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        // XOR with true inverts the flag, so a second tap clears it again.
        activity.accepted[1] ^= true;
        activity.updateViews();
    }
}
