/*
 * Builds an option list adapter from the given items and installs it on the settings activity's
 * recycler view; it touches views, so it must run on the UI thread.
 */
package app.ui.listeners;

import app.eventlog.OptionListAdapter;
import app.util.AppHelper;
import com.obronex.casecontroller.activities.AppSettingsActivity;

import java.util.List;

public final class AppSettingsAdapterSetup implements Runnable {
	private final AppSettingsActivity activity;
	private final List items;

	public AppSettingsAdapterSetup(AppSettingsActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final void run() {
		AppSettingsActivity activity = this.activity;
		List items = this.items;
		OptionListAdapter optionListAdapter = new OptionListAdapter(activity);
		// 80 dp is converted to pixels for the screen density and used as the space below the last
		// row.
		optionListAdapter.lastItemBottomMargin = AppHelper.dpToPx(activity, 80f);
		optionListAdapter.options = items;
		optionListAdapter.notifyDataSetChanged();
		activity.recyclerView.setAdapter(optionListAdapter);
	}
}
