package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphActivity;

public final class GraphButtonListener implements View.OnClickListener {
    public final DashboardFragment screen;
    public final b.l.a.e_2 activity;

    @Override
    public final void onClick(View view) {
        DashboardFragment dashboardFragment = this.screen;
        Activity mainActivity = this.activity;
        // The pending request is released before the graph screen is launched.
        dashboardFragment.releaseRequest();
        dashboardFragment.e0(new Intent(dashboardFragment.j(), GraphActivity.class));
        // This must stay right after e0, because overridePendingTransition only applies to the
        // activity start just before it. It is skipped when no activity was given.
        if (mainActivity != null) {
            mainActivity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        }
    }

    public GraphButtonListener(DashboardFragment dashboardFragment, b.l.a.e_2 mainActivity) {

        this.screen = dashboardFragment;
        this.activity = mainActivity;
    }
}
