/*
 * Opens the parameter editor for one quick-setup parameter and sends only its unique ID under
 * "PARAMETER_ID", so EditParameterActivity has to look up the description itself.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.activities.QuickSetupActivity;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

public final class QuickSetupParameterClickListener implements View.OnClickListener {
    public final QuickSetupActivity activity;
    public final ParameterDescription parameter;

    public QuickSetupParameterClickListener(QuickSetupActivity activity, ParameterDescription parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public void onClick(View v) {
        QuickSetupActivity activity = this.activity;
        ParameterDescription param = this.parameter;
        Intent intent = new Intent(activity, EditParameterActivity.class);
        // The ID is read from the stored description at tap time; each listener is bound to one
        // parameter.
        intent.putExtra("PARAMETER_ID", param.getUniqueID());
        activity.startActivity(intent);
        // Applied right after startActivity so that the slide animation belongs to this launch.
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_to_left);
    }
}
