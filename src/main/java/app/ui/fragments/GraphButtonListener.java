package app.ui.fragments;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphActivity;

public final class GraphButtonListener implements View.OnClickListener {
    public final DashboardFragment dashboardFragment;
    public final FragmentActivity mainActivity;

    @Override
    public final void onClick(View view) {
        // The dashboard's analytics session is ended before the graph screen is launched.
        dashboardFragment.endAnalyticsSession();
        dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), GraphActivity.class));
        // This must stay right after startActivity, because overridePendingTransition only applies to the
        // activity start just before it. It is skipped when no activity was given.
        if (mainActivity != null) {
            mainActivity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        }
    }

    public GraphButtonListener(DashboardFragment dashboardFragment, FragmentActivity mainActivity) {

        this.dashboardFragment = dashboardFragment;
        this.mainActivity = mainActivity;
    }
}
