package app.ui.fragments;

import android.view.View;

public final class ShowListRunnable implements Runnable {
    public final AlarmsFragment alarmsFragment;

    @Override
    public final void run() {
        // This must run on the UI thread, so it is posted.
        alarmsFragment.spinner.setVisibility(View.GONE);
        alarmsFragment.recyclerView.setVisibility(View.VISIBLE);
    }

    public ShowListRunnable(AlarmsFragment alarmsFragment) {

        this.alarmsFragment = alarmsFragment;
    }
}
