/*
 * Posted runnable that ends the quick-setup loading state: it hides the spinner, shows the
 * recycler view and asks the activity to refresh its list.
 */
package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.QuickSetupActivity;

public final class QuickSetupRefresher implements Runnable {
    public final QuickSetupActivity activity;

    public QuickSetupRefresher(QuickSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        QuickSetupActivity activity = this.activity;
        // If the layout has no spinner view, findViewById returns null and the next call throws.
        View progress = activity.findViewById(R.id.spinner);
        progress.setVisibility(View.GONE);
        RecyclerView rv = activity.recyclerView;
        rv.setVisibility(View.VISIBLE);
        activity.refreshList();
    }
}
