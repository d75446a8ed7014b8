/*
 * Cancel handler for the list picker: it closes the picker's dialog, reports RESULT_CANCELED to
 * the caller and finishes the picker with a slide-back transition.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ListPickerActivity;

public final class ListPickerCancelClickListener implements View.OnClickListener {
    public final ListPickerActivity activity;
    public final Dialog dialog;

    public ListPickerCancelClickListener(ListPickerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ListPickerActivity activity = this.activity;
        Dialog dialog = this.dialog;
        dialog.dismiss();
        // The result must be set before finish, or the caller would not receive it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
    }
}
