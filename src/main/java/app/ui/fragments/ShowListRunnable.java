package app.ui.fragments;

public final class ShowListRunnable implements Runnable {
    public final AlarmsFragment fragment;

    @Override
    public final void run() {
        AlarmsFragment alarmsFragment = this.fragment;
        // 8 is View.GONE and 0 is View.VISIBLE. This must run on the UI thread, so it is posted.
        alarmsFragment.spinner.setVisibility(8);
        alarmsFragment.recyclerView.setVisibility(0);
    }

    public ShowListRunnable(AlarmsFragment alarmsFragment) {

        this.fragment = alarmsFragment;
    }
}
