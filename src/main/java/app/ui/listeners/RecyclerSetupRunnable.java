/*
 * Sets up a vertical list of backup file values in a recycler view, then hides the loading
 * spinner.
 */
package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import java.util.List;

import app.eventlog.ValueListAdapter;
import app.util.AppHelper;

public final class RecyclerSetupRunnable implements Runnable {

    public final BackupFileDetailsActivity activity;
    public final RecyclerView recyclerView;
    /**
     * The rows to show. The list is passed to the adapter as a raw List.
     */
    public final List items;
    /**
     * Chooses whether the adapter gets a bottom space of 80 dp or none.
     */
    public final boolean withPadding;

    public RecyclerSetupRunnable(BackupFileDetailsActivity activity, RecyclerView recyclerView, List items, boolean withPadding) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.withPadding = withPadding;
    }

    @Override
    public final void run() {
        // The list runs top to bottom and is not reversed, so the first item appears at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The default animator animates row inserts, removals and moves.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With padding, the last row keeps 80 dp clear of the bottom button; without, none.
        recyclerView.setAdapter(new ValueListAdapter(items, withPadding ? AppHelper.dpToPx(activity, 80.0F) : 0));
        // The spinner is hidden once the adapter is set.
        activity.findViewById(R.id.spinner).setVisibility(View.GONE);
    }
}
