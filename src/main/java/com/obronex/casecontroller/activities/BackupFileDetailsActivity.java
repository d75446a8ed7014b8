package com.obronex.casecontroller.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics.LogCategory;
import app.cache.request.DemoConnection;
import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.BackupDetailsHideListener;
import app.ui.listeners.BackupFileDetailsDismissListener;
import app.ui.listeners.BackupFileDetailsRefreshListener;
import app.ui.listeners.BackupShareListener;
import app.ui.listeners.LoadBackupDetailsTask;
import app.ui.listeners.LowAccessLevelDialogTask;
import app.ui.listeners.MainSwitchDialogRunnable;
import app.ui.listeners.SendListRunnable;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UploadFailureDialogRunnable;
import app.ui.listeners.UploadProgressRunnable;
import app.util.AppHelper;
import protocol.request.parameter.ParameterValue;
import protocol.response.DeviceMessage;
import protocol.response.GeneralErrorResponse;
import protocol.response.ParameterReadResponse;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.backup.BackupFile;
import com.obronex.casecontroller.communication.backup.SettingsBck;
import com.obronex.casecontroller.utils.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One settings file ("FILE_PATH"): its controller, date and values, shared as a file, and uploaded
 * to the connected controller (not the demo) in writes of up to ten values, with a progress dialog
 * and a failure dialog that can retry.
 */
public class BackupFileDetailsActivity extends ToolbarActivity implements Connection.Listener {
    public BackupFile backupFile;
    /**
     * This is false before an upload and after it ends or fails. Connection callbacks that come
     * while it is false do nothing.
     */
    public boolean transferRunning;
    /**
     * The writes still to send; the first is the one on its way.
     */
    public final List<List<ParameterValue>> transferQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * The number of writes when the upload started, used to show progress.
     */
    public int transferSize;
    public Dialog uploadDialog;
    public Dialog uploadFailureDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_file_details);
        showBackButton();

        File file = new File(getIntent().getStringExtra("FILE_PATH"));
        // The title is the file name without its extension, so "store1.bck" shows as "store1".
        setTitle(file.getName().substring(0, file.getName().lastIndexOf('.')));

        // A demo connection counts as not connected: there is nothing to upload to.
        boolean connected = App.getCurrentConnection() != null && !(App.getCurrentConnection() instanceof DemoConnection);
        View transferButtonBackground = findViewById(R.id.transfer_button_background);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) transferButtonBackground.getLayoutParams();
        layoutParams.bottomMargin = AppHelper.getBottomInset(this);
        transferButtonBackground.setLayoutParams(layoutParams);
        transferButtonBackground.setVisibility(connected ? View.VISIBLE : View.GONE);
        View transferButton = findViewById(R.id.transfer_button);
        transferButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        transferButton.setOnClickListener(new BackupFileDetailsRefreshListener(this));

        // Sharing is offered with or without a connection, and the listener is told which.
        showRightTextButton(R.layout.toolbar_right_text_button, getString(R.string.manage_setting_files_share_button), new BackupShareListener(this, connected, file));

        // The file is read and its details filled in on a background thread.
        new Thread(new LoadBackupDetailsTask(this, file, connected)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.getCurrentConnection() != null) {
            // The listener is added only in startTransfer. Removing it here keeps replies from
            // reaching a closed screen.
            App.getCurrentConnection().removeListener(this);
        }
    }

    /**
     * As last read by the screens that poll it (the dashboard); unknown counts as off.
     */
    public final boolean isMainSwitchOn() {
        Object mainSwitch = App.getCurrentConnection().getSettings().readValue(ParameterId.MAIN_SWITCH.registerCode);
        return mainSwitch != null && ((Number) mainSwitch).intValue() != 0;
    }

    /**
     * Every value of the file must be writable at the controller's access level, and settings are
     * written with the main switch off, which the user allows first.
     */
    public void checkAndStartTransfer() {
        CaseController settings = App.getCurrentConnection().getSettings();
        // One value the session cannot write stops the whole upload before anything is sent.
        for (SettingsBck.Parameter parameter : backupFile.getSettingsBck().getParameters()) {
            if (!settings.canWrite(parameter.getUniqueID())) {
                new LowAccessLevelDialogTask(this).run();
                return;
            }
        }
        if (isMainSwitchOn()) {
            new MainSwitchDialogRunnable(this).run();
            return;
        }
        startTransfer();
    }

    public void startTransfer() {
        CaseController settings = App.getCurrentConnection().getSettings();
        // Cleared first, so a retry rebuilds the queue from the whole file.
        transferQueue.clear();
        if (isMainSwitchOn()) {
            // Switching the main switch off is a write of its own, and it goes before any setting.
            transferQueue.add(Collections.singletonList(new ParameterValue(ParameterId.MAIN_SWITCH.registerCode, 0)));
        }
        List<ParameterValue> write = null;
        for (SettingsBck.Parameter parameter : backupFile.getSettingsBck().getParameters()) {
            // The values are split into writes of 10 at most. 23 values give writes of 10, 10 and
            // 3, plus the main switch write if it is on.
            if (write == null || write.size() == 10) {
                write = new ArrayList<>();
                transferQueue.add(write);
            }
            // The file holds Gson's Double (or String); each value goes out as its storage type.
            write.add(new ParameterValue(parameter.getUniqueID(), settings.definitionFile.getParameterDescription(parameter.getUniqueID()).getStorageType().convertObjectToValue(parameter.getValue())));
        }
        // Fixed before the first send. Progress is 1 - left/size, so with 4 writes and 3 still
        // left it shows 0.25.
        transferSize = transferQueue.size();
        transferRunning = true;

        // The dialog is built once and shown again on every retry.
        if (uploadDialog == null) {
            uploadDialog = AppHelper.createDownloadDialog(this, getString(R.string.manage_setting_files_transfer_button), getTitle().toString(), getString(R.string.general_cancel));
            uploadDialog.findViewById(R.id.negative_button).setOnClickListener(new BackupDetailsHideListener(this));
            uploadDialog.setOnDismissListener(new BackupFileDetailsDismissListener(this));
        }
        uploadDialog.show();
        new UploadProgressRunnable(this, 0f).run();
        // The listener is added before the first send, so the first reply cannot be missed.
        App.getCurrentConnection().addListener(this);
        // Only the first write is sent here. Each later one goes out after the previous reply.
        new SendListRunnable(transferQueue.get(0)).run();
    }

    public void stopTransfer() {
        transferRunning = false;
        transferQueue.clear();
    }

    @Override
    public void onError(Connection.ConnectionError error, String details) {
        // Any connection error during an upload ends it as a failure.
        if (transferRunning) {
            failTransfer();
        }
    }

    /**
     * A write's reply sends the next write, or ends the upload after the last; an error reply ends
     * it with the failure dialog.
     */
    @Override
    public void onResponse(DeviceMessage response) {
        if (!transferRunning) {
            return;
        }
        if (response instanceof GeneralErrorResponse) {
            failTransfer();
        } else if (response instanceof ParameterReadResponse) {
            // A ParameterReadResponse counts as the reply to the write at the head of the queue.
            // Other replies are ignored.
            transferQueue.remove(0);
            runOnUiThread(new UploadProgressRunnable(this, 1f - (float) transferQueue.size() / transferSize));
            if (transferQueue.isEmpty()) {
                transferRunning = false;
                AnalyticsLogger.logEvent(LogCategory.SETTINGS, "Transfer to Controller success", null);
                runOnUiThread(uploadDialog::dismiss);
            } else {
                new SendListRunnable(transferQueue.get(0)).run();
            }
        }
    }

    public final void failTransfer() {
        // Stopped first, so replies that are still on their way are ignored.
        stopTransfer();
        AnalyticsLogger.logEvent(LogCategory.SETTINGS, "Transfer to Controller fail", null);
        // Both are posted to the UI thread in this order: the progress dialog goes, then the
        // failure dialog appears.
        runOnUiThread(uploadDialog::dismiss);
        runOnUiThread(new UploadFailureDialogRunnable(this));
    }
}
