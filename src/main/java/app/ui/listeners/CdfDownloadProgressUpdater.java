/*
 * Posted runnable that drives the connect screen's download dialog from a progress fraction. The
 * first run only creates the dialog, wires its negative button to ConnectDisconnectClick and shows
 * it. Later runs show it again and then either update the bar and the percentage text or, at 1 or
 * more, dismiss it.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;
import com.obronex.casecontroller.views.GreenProgressBar;

import app.util.AppHelper;

public final class CdfDownloadProgressUpdater implements Runnable {
    public final ConnectActivity activity;
    public final double progress;

    public CdfDownloadProgressUpdater(ConnectActivity activity, double progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        ConnectActivity activity = this.activity;
        double progress = this.progress;
        if (activity.downloadDialog == null) {
            activity.downloadDialog = AppHelper.createDownloadDialog(activity, activity.getString(R.string.dialogs_download_cdf_title), activity.getString(R.string.dialogs_download_cdf_message),
                    activity.getString(R.string.dialogs_download_cdf_negative_button));
            View negative = activity.downloadDialog.findViewById(R.id.negative_button);
            negative.setOnClickListener(new ConnectDisconnectClick(activity));

            // Showing is skipped while the activity is finishing, because a dialog cannot be
            // attached to a window that is going away.
            if (!activity.isFinishing()) {
                activity.downloadDialog.show();
            }
        } else {
            if (!activity.isFinishing()) {
                activity.downloadDialog.show();
            }
            if (progress < 1) {
                final GreenProgressBar progressBar = activity.downloadDialog.findViewById(R.id.progress_bar);
                progressBar.setProgress(progress);
                // Truncated, not rounded: 0.456 gives 45, which replaces "%1" in the progress
                // string.
                final int percents = (int) (progress * 100);
                String progressText = activity.getString(R.string.dialogs_download_cdf_progress).replace("%1", String.valueOf(percents));
                TextView text = activity.downloadDialog.findViewById(R.id.progress_value);
                text.setText(progressText);
            } else {
                // The field is not cleared, so a later update reuses this dismissed dialog instead
                // of creating a new one.
                activity.downloadDialog.dismiss();
            }
        }
    }
}
