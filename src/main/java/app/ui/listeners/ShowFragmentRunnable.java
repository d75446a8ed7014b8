package app.ui.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

import java.util.Objects;

import common.core.util.text.StringBuilders;

/**
 * Runnable that swaps the visible screen in MainActivity's fragment container and records the new
 * screen in MainActivity.currentScreen.
 */
public final class ShowFragmentRunnable implements Runnable{
    public final MainActivity activity;
    public final boolean skipHideCurrent;
    public final MainActivity.Screen screen;
    public final Fragment toAdd;
    public final View view;

    public ShowFragmentRunnable(MainActivity activity, boolean skipHideCurrent, MainActivity.Screen screen, Fragment toAdd, View view) {
        this.activity = activity;
        this.skipHideCurrent = skipHideCurrent;
        this.screen = screen;
        this.toAdd = toAdd;
        this.view = view;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        boolean skipHideCurrent = this.skipHideCurrent;
        MainActivity.Screen screen = this.screen;
        Fragment toAdd = this.toAdd;
        View view = this.view;
        // Fails fast with a NullPointerException if no activity was supplied.
        Objects.requireNonNull(activity);
        b.l.a.k manager = (b.l.a.k) MainActivity.fragmentManager;
        // These two calls on the shared manager run before the transaction is built.
        manager.N();
        manager.S();
        b.l.a.k transactionManager = (b.l.a.k) MainActivity.fragmentManager;
        Objects.requireNonNull(transactionManager);
        // Builds a fresh transaction on the same shared manager, so the ownership checks below
        // compare against that manager.
        b.l.a.a_2 transaction = new b.l.a.a_2(transactionManager);
        // With skipHideCurrent set, or with no current screen yet, nothing is hidden and no slide
        // animations are set.
        if (!skipHideCurrent) {
            MainActivity.Screen current = MainActivity.currentScreen;
            if (current != null) {
                int currentIndex = current.index;
                // Slide towards the left when moving to a later screen, towards the right otherwise
                boolean forward = currentIndex < screen.index;
                int exitAnim = forward ? R.anim.anim_slide_out_to_left : R.anim.anim_slide_out_to_right;
                transaction.b_4 = forward ? R.anim.anim_slide_in_from_right : R.anim.anim_slide_in_from_left;
                transaction.c_4 = exitAnim;
                // Only the enter and exit animations are set; the other two animation slots stay
                // 0.
                transaction.d = 0;
                transaction.e = 0;
                Fragment currentFragment = MainActivity.fragments[currentIndex];
                // An already hidden fragment is not queued to hide again.
                if (!currentFragment.y) {
                    b.l.a.k currentManager = currentFragment.r;
                    // A fragment owned by another manager cannot be hidden by this transaction, so
                    // this throws instead of queuing the operation.
                    if (currentManager != null && currentManager != transaction.q) {
                        throw new IllegalStateException(StringBuilders.create("Cannot hide Fragment attached to a different FragmentManager. Fragment ")
                                .append(currentFragment.toString()).append(" is already attached to a FragmentManager.")
                                .toString());
                    }
                    transaction.b(new b.l.a.r.a_2(4, currentFragment));
                }
            }
        }
        // A fragment not yet added goes into R.id.fragment_container; an added one is shown again,
        // which keeps its existing instance.
        if (!toAdd.A()) {
            transaction.e(R.id.fragment_container, toAdd, null, 1);
        } else {
            b.l.a.k addedManager = toAdd.r;
            if (addedManager != null && addedManager != transaction.q) {
                throw new IllegalStateException(StringBuilders.create("Cannot show Fragment attached to a different FragmentManager. Fragment ")
                        .append(toAdd.toString()).append(" is already attached to a FragmentManager.").toString());
            }
            transaction.b(new b.l.a.r.a_2(5, toAdd));
        }
        // The new screen is recorded only after the transaction is queued, so the index comparison
        // above uses the old screen.
        transaction.d(true);
        MainActivity.currentScreen = screen;
        view.post(new PostShowFragmentRunnable(activity));
    }
}
