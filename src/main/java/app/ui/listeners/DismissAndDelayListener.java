package app.ui.listeners;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

public final class DismissAndDelayListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;
    public final Dialog dialog;

    public DismissAndDelayListener( ManageBackupFilesActivity parameter, Dialog parameter2 )
    {
        this.activity = parameter;
        this.dialog = parameter2;
    }

    @Override
    public final void onClick( View view )
    {
        ManageBackupFilesActivity activity = this.activity;

        this.dialog.dismiss();
        Handler handler = new Handler();
        // The keyboard waits the platform short animation time so the dialog's dismissal finishes
        // first; the Handler binds to the calling thread's looper.
        handler.postDelayed(new ManageFilesShowKeyboardTask(activity), activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
