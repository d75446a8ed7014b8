package app.ui.listeners;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import app.eventlog.FileNameInputFilter;
import app.util.AppHelper;

/**
 * Show dialog with user text entry to save backup file.
 */
public final class BackupFileNameDialogClickListener implements View.OnClickListener {
    public final ManageBackupFilesActivity activity;

    public BackupFileNameDialogClickListener(ManageBackupFilesActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void onClick(View view) {
        // Called on the activity before the dialog is built.
        AppHelper.showKeyboard(activity);
        // Show the backup name dialog.
        final Dialog backupNameDialog = new Dialog(activity, R.style.TopDialogTheme);
        backupNameDialog.setContentView(R.layout.dialog_text_dialog);
        ((EditText) (backupNameDialog.findViewById(R.id.input))).setFilters(new InputFilter[] {FileNameInputFilter.instance});
        // Pad the top of the content.
        backupNameDialog.findViewById(R.id.content).setPadding(0, AppHelper.getTopInset(activity), 0, 0);
        // Show the soft keyboard when the dialog appears.
        backupNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        backupNameDialog.findViewById(R.id.positive_button).setOnClickListener(new SaveBackupFileListener(activity, backupNameDialog));
        // Only show dialog when activity is not finishing.
        if (!activity.isFinishing()) {
            backupNameDialog.show();
        }
    }
}
