/*
 * Shows upload progress in the upload dialog, both as a bar and as a whole-number percentage.
 */
package app.ui.listeners;

import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;
import com.obronex.casecontroller.views.GreenProgressBar;

public final class UploadProgressRunnable implements Runnable {

    public final BackupFileDetailsActivity activity;
    /**
     * Progress as a fraction, where 1.0 is complete.
     */
    public final float progress;

    public UploadProgressRunnable(BackupFileDetailsActivity activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ((GreenProgressBar) activity.uploadDialog.findViewById(R.id.progress_bar)).setProgress(progress);
        // The percentage is truncated, not rounded. Example: a progress of 0.456 gives 45.6, and
        // the "%1" placeholder is replaced with "45".
        String percent = activity.getString(R.string.dialogs_upload_settings_progress)
                .replace("%1", String.valueOf((int) (progress * 100.0F)));
        ((TextView) activity.uploadDialog.findViewById(R.id.progress_value)).setText(percent);
    }
}
