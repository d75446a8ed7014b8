package app.ui.fragments;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

/**
 * Add a {@link View.OnClickListener} implementation for a connect button click event.
 */
public final class ConnectClickListener implements View.OnClickListener {
    public final DashboardFragment owner;
    public final FragmentActivity activity;

    /**
     * Constructor for ConnectClickListener.
     *
     * @param owner    The fragment that hosts the connect button.
     * @param activity The activity that hosts the fragment this listener listens to.
     */
    public ConnectClickListener(final DashboardFragment owner, final FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Opens the connect screen, then ends the fragment's analytics session.
        owner.startActivity(new Intent(owner.getContext(), ConnectActivity.class));
        owner.endAnalyticsSession();

        if (activity != null) {
            // The slide-in animation is applied only when an activity was supplied.
            activity.overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.nothing);
        }
    }
}
