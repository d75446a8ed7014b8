/*
 * setUp connects a StandInController through UiWait, builds a settings file from the backup
 * parameters of the connected CDF and saves it as Site.cbk; each test then opens
 * BackupFileDetailsActivity on a file path passed as FILE_PATH. The tests cover the rows shown for
 * the file, an upload that first asks to turn the main switch off, an upload whose write fails and
 * is retried, and two invalid files that end in the invalid settings file dialog. The
 * StandInController's values map is where tests preset controller state and where they read back
 * what an upload wrote.
 */
package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.standin.StandInController;
import app.casecontroller.ParameterId;
import app.eventlog.ValueListAdapter;
import app.locale.LanguageSetting;
import app.util.AppHelper;
import protocol.response.GeneralErrorResponse;
import rpc.message.payload.ParameterValue;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.backup.BackupFile;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;
import com.obronex.casecontroller.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A settings file of the demo CDF (47, version 220) with a cut-out temperature of -5.5 and daylight
 * saving on, shown and uploaded to a controller connected over Bluetooth (the stand-in, whose CDF
 * is that one and whose main switch is on).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupFileDetailsActivityTest {
    /**
     * The cut-out temperature and daylight saving ids, the two backup values the file sets to
     * something other than the zero default.
     */
    private static final long CUT_OUT = 1053499L, DAYLIGHT_SAVING = 1056774L;
    private StandInController controller;
    private File file;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        controller = UiWait.connect();
        // The CDF comes from the live connection, so the file is built for the same CDF as the
        // controller it is uploaded to.
        ControllerDefinitionFile cdf = App.getCurrentConnection().getSettings().definitionFile;

        HashMap<Long, ParameterValue> values = new HashMap<>();
        // Every backup parameter first gets an entry of its own storage type holding 0, so the
        // file has a value for each; the puts below overwrite the chosen ids.
        for (ParameterDescription description : cdf.getParametersForBackup()) {
            values.put(description.getUniqueID(), new ParameterValue(description.getUniqueID(), description.getStorageType(), (byte) 0, new byte[0], 0));
        }
        // These two strings come back as the Type and Code no. rows in the first test.
        values.put(0x100001L, new ParameterValue(0x100001L, StorageType.STRING20, (byte) 0, new byte[0], "Demo case"));
        values.put(0x100002L, new ParameterValue(0x100002L, StorageType.STRING20, (byte) 0, new byte[0], "084B4001"));
        values.put(CUT_OUT, new ParameterValue(CUT_OUT, StorageType.REAL32, (byte) 0, new byte[0], -5.5f));
        values.put(DAYLIGHT_SAVING, new ParameterValue(DAYLIGHT_SAVING, StorageType.UINT8, (byte) 0, new byte[0], 1));
        // save writes into the files folder under the given name, so the File built next points at
        // the same path.
        BackupFile.save(cdf, values, context.getFilesDir().getPath(), "Site.cbk");
        file = new File(context.getFilesDir(), "Site.cbk");
    }

    private BackupFileDetailsActivity open(File file) {
        return Robolectric.buildActivity(BackupFileDetailsActivity.class, new Intent().putExtra("FILE_PATH", file.getPath())).setup().get();
    }

    private static String row(BackupFileDetailsActivity activity, int position) {
        // The left and right texts of a row are joined with "=", so one string comparison checks
        // both.
        View row = UiWait.row(activity.findViewById(R.id.recycler_view), position);
        TextView right = row.findViewById(R.id.right_text);
        return ((TextView) row.findViewById(R.id.left_text)).getText() + "=" + right.getText();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsTheFileAndItsUploadWritesItToTheController() throws InterruptedException {
        BackupFileDetailsActivity activity = open(file);
        // The rows are read only after the spinner is hidden, that is, once the file has been
        // shown.
        UiWait.until(() -> activity.findViewById(R.id.spinner).getVisibility() == View.GONE);
        assertEquals("Type=Demo case", row(activity, 0));
        assertEquals("Code no.=084B4001", row(activity, 1));
        assertEquals("Software=Version 220", row(activity, 2));
        // Row 3's text is not fixed; only that it has a value is checked.
        assertFalse(row(activity, 3).endsWith("="));
        // the quick setup values the file holds, as the CDF shows them
        assertEquals("Cut-out temperature=-5.5", row(activity, 5));
        assertEquals("Daylight saving time=On", row(activity, 6));
        // Seven rows in all, indexes 0 to 6, so no row follows daylight saving.
        assertEquals(7, ((ValueListAdapter) ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).items.size());

        // the main switch is on: the upload asks to switch it off first
        activity.findViewById(R.id.transfer_button).performClick();
        assertEquals("Main switch", dialogTitle());
        // Confirming the dialog starts the upload; the upload dialog is showing at once, and the
        // test then waits for it to close.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(activity.uploadDialog.isShowing());
        UiWait.until(() -> !activity.uploadDialog.isShowing());
        assertFalse(activity.transferRunning);
        // The progress text stays on the closed dialog and reads 100 % after a full upload.
        assertEquals("100 %", ((TextView) activity.uploadDialog.findViewById(R.id.progress_value)).getText().toString());
        assertEquals(-5.5f, controller.values.get(CUT_OUT));
        assertEquals(1, controller.values.get(DAYLIGHT_SAVING));
        // The main switch ends at 0, the off state the confirmation asked for.
        assertEquals(0, controller.values.get(ParameterId.MAIN_SWITCH.registerCode));
    }

    @Test
    public void anUploadThatFailsShowsTheFailureDialog() throws InterruptedException {
        // With the main switch set to 0 in the controller and read back through the connection
        // first, the upload starts without the main switch dialog.
        controller.values.put(ParameterId.MAIN_SWITCH.registerCode, 0);
        UiWait.read(ParameterId.MAIN_SWITCH.registerCode);
        BackupFileDetailsActivity activity = open(file);
        // Waits only until the file is loaded, not for the rows, since only the transfer button is
        // used.
        UiWait.until(() -> activity.backupFile != null);
        activity.findViewById(R.id.transfer_button).performClick();
        Dialog upload = activity.uploadDialog;
        assertTrue(upload.isShowing());
        // the controller answers a write with an error
        App.getCurrentConnection().dispatchResponse(null, new GeneralErrorResponse(1));
        assertFalse(upload.isShowing());
        assertFalse(activity.transferRunning);
        // The failure clears the pending writes and the running flag along with closing the upload
        // dialog.
        assertTrue(activity.transferQueue.isEmpty());
        assertEquals("Upload failed", dialogTitle());
        assertTrue(activity.uploadFailureDialog.isShowing());
        // retry starts the upload again (once the dismissed dialog has told it), and this time it
        // goes through
        shadowOf(Looper.getMainLooper()).idle();
        activity.uploadFailureDialog.findViewById(R.id.positive_button).performClick();
        assertFalse(activity.uploadFailureDialog.isShowing());
        assertTrue(activity.uploadDialog.isShowing());
        // StandInController.idleUntil keeps the controller answering until the retried upload's
        // dialog closes; the cut-out value it wrote is then checked.
        StandInController.idleUntil(() -> !activity.uploadDialog.isShowing());
        assertFalse(activity.transferRunning);
        assertEquals(-5.5f, controller.values.get(CUT_OUT));
    }

    @Test
    public void anInvalidFileShowsItsDialogAndClosesTheScreen() throws Exception {
        File invalid = new File(file.getParent(), "Broken.cbk");
        try (FileOutputStream out = new FileOutputStream(invalid)) {
            // Plain text that is not a zip archive must be rejected.
            out.write("not a settings file".getBytes());
        }
        BackupFileDetailsActivity activity = open(invalid);
        UiWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Invalid settings file", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The dialog's positive button finishes the screen.
        assertTrue(activity.isFinishing());

        // a settings file whose settings entry is cut short
        Dialog first = ShadowDialog.getLatestDialog();
        File cut = new File(file.getParent(), "Cut.cbk");
        // A zip with a checksum entry and a settings entry whose JSON stops after its first key: a
        // file that opens as a zip but cannot be read as settings.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cut))) {
            zip.putNextEntry(new ZipEntry("CHKSUMS.MD5"));
            zip.write("[]".getBytes());
            zip.putNextEntry(new ZipEntry("SETTINGS.BCK"));
            zip.write("{\"Header\":{\"Format\":1,".getBytes());
        }
        open(cut);
        UiWait.until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Invalid settings file", dialogTitle());
    }
}
