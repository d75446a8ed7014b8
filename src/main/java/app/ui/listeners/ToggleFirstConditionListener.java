/*
 * Flips the first acceptance flag, accepted[0], on each click, then has the activity redraw its
 * views.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.AcceptConditionsActivity;

public final class ToggleFirstConditionListener implements View.OnClickListener {
    public final AcceptConditionsActivity activity;

    public ToggleFirstConditionListener(AcceptConditionsActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        // XOR with true inverts the flag, so a second tap clears it again.
        activity.accepted[0] ^= true;
        activity.updateViews();
    }
}
