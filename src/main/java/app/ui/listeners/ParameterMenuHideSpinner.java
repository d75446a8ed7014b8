/*
 * Swaps the parameter menu's loading spinner for its recycler view and rebuilds the item list; it
 * changes views, so it must run on the UI thread.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ParameterMenuActivity;

public final class ParameterMenuHideSpinner implements Runnable {
	private final ParameterMenuActivity activity;

	public ParameterMenuHideSpinner(ParameterMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ParameterMenuActivity activity = this.activity;
		activity.findViewById(R.id.spinner).setVisibility(View.GONE);
		activity.recyclerView.setVisibility(View.VISIBLE);
		activity.rebuildItemList();
	}
}
