package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphFilterActivity;

/**
 * Closes the graph filter without applying anything.
 */
public final class GraphFilterCancelListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterCancelListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Result code 0 is RESULT_CANCELED, so the caller keeps its current filter.
        activity.setResult(0);
        activity.finish();
        // The transition is overridden right after finish so it applies to this exit.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
