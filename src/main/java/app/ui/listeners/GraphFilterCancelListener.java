/*
 * Closes the graph filter screen with RESULT_CANCELED and no data intent, using the same fade
 * transition as GraphFilterApplyListener.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.GraphFilterActivity;

public final class GraphFilterCancelListener implements View.OnClickListener {
    public final GraphFilterActivity activity;

    public GraphFilterCancelListener(GraphFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The caller keeps its current filter.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        // overridePendingTransition is called right after finish, so the fades replace the default
        // exit animation.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
