/*
 * Opens the parameter editor for the parameter this listener was built with, passing its unique id
 * under the PARAMETER_ID extra and sliding the editor in from the right. The input/output switch
 * listener starts the editor with the same key, so both must match what the editor reads.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.activities.ParameterMenuActivity;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

public final class ParameterMenuOpenEditClick implements View.OnClickListener {
	private final ParameterMenuActivity activity;
	private final ParameterDescription parameter;

	public ParameterMenuOpenEditClick(ParameterMenuActivity activity, ParameterDescription parameter) {
		this.activity = activity;
		this.parameter = parameter;
	}

	@Override
	public final void onClick(View v) {
		ParameterMenuActivity activity = this.activity;
		ParameterDescription parameter = this.parameter;
		final Intent editVariable = new Intent(activity, EditParameterActivity.class);
		editVariable.putExtra("PARAMETER_ID", parameter.getUniqueID());

		activity.startActivity(editVariable);
		activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
	}
}
