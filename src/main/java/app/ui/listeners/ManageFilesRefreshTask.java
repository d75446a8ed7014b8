package app.ui.listeners;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import java.util.Objects;

import app.util.AppHelper;

public final class ManageFilesRefreshTask implements Runnable {
    public final ManageBackupFilesActivity activity;

    @Override
    public final void run() {
        ManageBackupFilesActivity activity = this.activity;
        // Fails fast on a null activity before the refresh.
        Objects.requireNonNull(activity);
        AppHelper.showKeyboard(activity);
    }

    public ManageFilesRefreshTask(ManageBackupFilesActivity activity) {
        this.activity = activity;
    }
}
