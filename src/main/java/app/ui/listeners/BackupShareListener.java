/*
 * Click handler that logs a share event tagged with the connection state. It then opens the system
 * chooser to send a backup zip through a content URI built from the file's name.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;

import java.io.File;
import java.util.Objects;

import app.analytics.LogCategory;
import app.text.TextHelper;
import app.tracking.AnalyticsLogger;

public final class BackupShareListener implements View.OnClickListener {
    public final BackupFileDetailsActivity activity;
    public final boolean connected;
    public final File backupFile;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        // Defaults to Disconnected; the connected flag, fixed at construction, switches the label.
        String state = "Disconnected";
        if (connected) {
            state = "Connected";
        }
        AnalyticsLogger.logEvent(LogCategory.SHARE, state, null);
        Intent intent = new Intent("android.intent.action.SEND");
        // Only the file name goes into the URI, so a file named a.zip becomes the provider path
        // ending in backup/a.zip.
        Uri contentUri = Uri.parse(TextHelper.newBuilder("content://com.obronex.casecontroller.fileprovider/backup/").append(backupFile.getName()).toString());
        intent.setType("application/zip");
        intent.putExtra("android.intent.extra.STREAM", contentUri);
        intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.manage_setting_files_mail_subject));
        // The chooser, titled Share, lets the user pick the app that receives the zip.
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public BackupShareListener(BackupFileDetailsActivity activity, boolean connected, File backupFile) {
        this.activity = activity;
        this.connected = connected;
        this.backupFile = backupFile;
    }    
}
