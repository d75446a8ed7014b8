/*
 * Wraps AppHelper.showKeyboard for one EditParameterActivity as a Runnable, so the call can be
 * handed to anything that takes a Runnable and run later. It holds only that activity.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.EditParameterActivity;

import app.util.AppHelper;

/**
 * Shows the soft keyboard for the edit-parameter activity.
 */
public final class EditParameterRefreshRunnable implements Runnable {
    public final EditParameterActivity activity;

    public EditParameterRefreshRunnable(EditParameterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        AppHelper.showKeyboard(activity);
    }
}
