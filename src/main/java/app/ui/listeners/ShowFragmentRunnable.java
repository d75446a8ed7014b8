package app.ui.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;

import java.util.Objects;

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
        // Fails fast with a NullPointerException if no activity was supplied.
        Objects.requireNonNull(activity);
        FragmentManager manager = MainActivity.fragmentManager;
        // Pending transactions on the shared manager run before the transaction is built.
        manager.executePendingTransactions();
        FragmentTransaction transaction = manager.beginTransaction();
        // With skipHideCurrent set, or with no current screen yet, nothing is hidden and no slide
        // animations are set.
        if (!skipHideCurrent) {
            MainActivity.Screen current = MainActivity.currentScreen;
            if (current != null) {
                int currentIndex = current.tabIndex;
                // Slide towards the left when moving to a later screen, towards the right otherwise
                boolean forward = currentIndex < screen.tabIndex;
                int exitAnim = forward ? R.anim.anim_slide_out_to_left : R.anim.anim_slide_out_to_right;
                // Only the enter and exit animations are set; the other two animation slots stay
                // 0.
                transaction.setCustomAnimations(forward ? R.anim.anim_slide_in_from_right : R.anim.anim_slide_in_from_left, exitAnim, 0, 0);
                Fragment currentFragment = MainActivity.tabPages[currentIndex];
                // An already hidden fragment is not queued to hide again. A fragment owned by
                // another manager makes hide throw instead of queuing the operation.
                if (!currentFragment.isHidden()) {
                    transaction.hide(currentFragment);
                }
            }
        }
        // A fragment not yet added goes into R.id.fragment_container; an added one is shown again,
        // which keeps its existing instance.
        if (!toAdd.isAdded()) {
            transaction.add(R.id.fragment_container, toAdd);
        } else {
            transaction.show(toAdd);
        }
        // The new screen is recorded only after the transaction is queued, so the index comparison
        // above uses the old screen.
        transaction.commitAllowingStateLoss();
        MainActivity.currentScreen = screen;
        view.post(new TitleUpdateRunnable(activity));
    }
}
