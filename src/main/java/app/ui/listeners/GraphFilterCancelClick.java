/*
 * Cancel handler that closes the given activity with RESULT_CANCELED and a fade; the result is set
 * before finish so the caller receives it.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.obronex.akconnect.R;

public final class GraphFilterCancelClick implements View.OnClickListener {
	private final Activity activity;

	public GraphFilterCancelClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Activity activity = this.activity;
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
