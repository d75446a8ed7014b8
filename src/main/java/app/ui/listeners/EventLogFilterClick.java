/*
 * Opens the event log filter screen with a fade, passing every known event type and the adapter's
 * currently enabled types as extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EventLogActivity;
import com.obronex.casecontroller.activities.EventLogFilterActivity;
import app.eventlog.EventLogAdapter;

/**
 * Go to the filter activity.
 */
public final class EventLogFilterClick implements View.OnClickListener {
	private final EventLogActivity activity;

	public EventLogFilterClick(EventLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		EventLogActivity activity = this.activity;
		final Intent i = new Intent(activity, EventLogFilterActivity.class);

		i.putExtra("com.obronex.casecontroller.activities.EXTRA_FILTER_OPTIONS", EventLogAdapter.eventTypes);
		i.putExtra("com.obronex.casecontroller.activities.EXTRA_SELECTED_FILTER_OPTIONS",
				activity.adapter.enabledTypes);

		// The event log activity's result callback receives 42 as the request code, which is how
		// the filter result can be told apart from other results.
		activity.startActivityForResult(i, 42);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
