/*
 * Runnable that, when run, calls AppHelper.showKeyboard with the backup files activity it was
 * built with. That activity is its only state, and the final field never changes.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.util.Objects;

import app.util.AppHelper;

public final class ManageFilesShowKeyboardTask implements Runnable {
    public final ManageBackupFilesActivity activity;

    @Override
    public final void run() {
        ManageBackupFilesActivity activity = this.activity;
        // Fails fast on a null activity before the keyboard is shown.
        Objects.requireNonNull(activity);
        AppHelper.showKeyboard(activity);
    }

    public ManageFilesShowKeyboardTask(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }
}
