/*
 * Posted to a view's queue, for example by the passcode thread, so that the view is made VISIBLE
 * on the thread that owns it.
 */
package app.ui.listeners;

import android.view.View;

/**
 * Makes the view visible.
 */
public final class ConnectShowViewRunnable  implements Runnable {
    public final View view;

    public ConnectShowViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
