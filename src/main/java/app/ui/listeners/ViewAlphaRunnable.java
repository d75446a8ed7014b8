/*
 * Runnable that applies a stored alpha to a view when run, e.g. 0 for transparent or 1 for fully
 * opaque.
 */
package app.ui.listeners;

import android.view.View;

/**
 * View alpha set.
 */
public final class ViewAlphaRunnable implements Runnable {
    public final View view;
    public final float alpha;

    public ViewAlphaRunnable(View actView, float actAlpha) {
        view = actView;
        alpha = actAlpha;
    }

    @Override
    public void run() {
        view.setAlpha(alpha);
    }
}
