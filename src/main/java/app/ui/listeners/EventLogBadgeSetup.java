/*
 * Posted runnable that wires a given view on the event log screen. Taps on it open the filter
 * through EventLogFilterClick, and its badge child is stored in the activity's badgeView field,
 * which is null if the view has no such child.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EventLogActivity;

public final class EventLogBadgeSetup implements Runnable {
    public final EventLogActivity activity;
    public final View view;

    public EventLogBadgeSetup(EventLogActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        EventLogActivity activity = this.activity;
        View view = this.view;
        view.setOnClickListener(new EventLogFilterClick(activity));
        activity.badgeView = view.findViewById(R.id.badge);
    }
}
