/*
 * Click handler that abandons parameter editing. It closes the given dialog, reports
 * RESULT_CANCELED to the caller, finishes the activity and slides it out to the right.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;

/**
 * Dismiss the dialog and finish the activity with a cancelled result.
 */
public final class EditParameterCancelListener implements View.OnClickListener {
    public final EditParameterActivity activity;
    public final Dialog dialog;

    public EditParameterCancelListener(EditParameterActivity actActivity, Dialog actDialog) {
        activity = actActivity;
        dialog = actDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The result is set before finish, so the caller receives the cancellation when this
        // activity closes.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
    }
}
