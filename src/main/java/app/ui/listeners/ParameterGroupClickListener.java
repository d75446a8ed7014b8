/*
 * Drills into a parameter group by starting a new ParameterMenuActivity with the group under the
 * "GROUP" extra, so nested groups stack one activity per level, each sliding in from the right.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ParameterMenuActivity;
import com.obronex.casecontroller.communication.cdf.GroupDescription;

public final class ParameterGroupClickListener implements View.OnClickListener {
    public final ParameterMenuActivity activity;
    public final GroupDescription group;

    public ParameterGroupClickListener(ParameterMenuActivity activity, GroupDescription group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        ParameterMenuActivity activity = this.activity;
        GroupDescription group = this.group;
        Intent intent = new Intent(activity, ParameterMenuActivity.class);
        // Passing the GroupDescription as an extra requires it to be Serializable or Parcelable,
        // and the new activity must read it back under the same key.
        intent.putExtra("GROUP", group);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }
}
