/*
 * Exercises the settings-file screen against a controller reached through UiWait.connect. It
 * covers saving the controller's current settings under a name, finding, renaming and deleting
 * saved files, replacing a taken name, recovering from a damaged index, leaving during a transfer
 * and importing a file opened from another app. setUp connects, opens the screen and waits until
 * the list holds only its search row, so each test starts with no files listed. The item count
 * includes that row, so 2 means one file. Saves finish in the background and the spinner hides
 * when they end, so most steps wait on both.
 */
package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.bluetooth.standin.StandInController;
import app.locale.LanguageSetting;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.backup.BackupFile;
import com.obronex.casecontroller.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings files of a controller connected over Bluetooth (the stand-in): row 0 of the list is the
 * search field, the files follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageBackupFilesActivityTest {
    /**
     * Kept so that tests can pause, resume or destroy the screen.
     */
    private ActivityController<ManageBackupFilesActivity> screen;
    private ManageBackupFilesActivity activity;
    /**
     * The connected controller; tests set its values map before saving.
     */
    private StandInController controller;

    @Before
    public void setUp() throws InterruptedException {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        controller = UiWait.connect();
        screen = Robolectric.buildActivity(ManageBackupFilesActivity.class).setup();
        activity = screen.get();
        // Only the search row: no files are listed for this controller yet.
        UiWait.until(() -> activity.adapter.getItemCount() == 1);
    }

    /** Copies the controller's settings into a file of that name, through the name dialog. */
    private void saveAs(String name) {
        // Returns once the name is confirmed while the copy goes on in the background, so callers
        // wait on the list and spinner. The name is passed as given, spaces included.
        activity.findViewById(R.id.copy_button).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.input)).setText(name);
        nameDialog.findViewById(R.id.positive_button).performClick();
    }

    /** The Edit/Done button, once the toolbar shows it. */
    private View editButton() throws InterruptedException {
        ViewGroup button = activity.findViewById(R.id.toolbar).findViewById(R.id.right_button);
        // The toolbar fills its right slot later; waiting for one child with a click listener
        // avoids clicking an empty slot.
        UiWait.until(() -> button.getChildCount() == 1 && button.hasOnClickListeners());
        return button;
    }

    @Test
    public void currentSettingsAreSavedListedFoundRenamedAndDeleted() throws Exception {
        assertEquals(View.GONE, activity.spinner.getVisibility());
        controller.values.put(1053499L, -3.5f); // the cut-out temperature
        // Surrounding spaces are dropped: the file is Case 7.cbk and is listed as Case 7.
        saveAs(" Case 7 ");
        File saved = new File(activity.getBackupDirectory(), "Case 7.cbk");
        UiWait.until(() -> activity.adapter.getItemCount() == 2 && activity.spinner.getVisibility() == View.GONE);
        BackupFile file = BackupFile.load(saved);
        assertEquals(47, file.getSettingsBck().getHeader().getApplicationID());
        // Read back from disk, the file holds the value set on the controller above.
        assertEquals(-3.5, file.getSettingsBck().getParameter(1053499L).getValue());
        assertEquals("Case 7", ((TextView) UiWait.row(activity.recyclerView, 1).findViewById(R.id.name)).getText().toString());

        EditText search = UiWait.row(activity.recyclerView, 0).findViewById(R.id.search);
        search.setText("Case 9");
        // A search matching no file leaves only the search row; a prefix of the name lists the
        // file again.
        UiWait.until(() -> activity.adapter.getItemCount() == 1);
        search.setText("Case");
        UiWait.until(() -> activity.adapter.getItemCount() == 2);

        editButton().performClick();
        assertTrue(activity.editMode);
        View row = UiWait.row(activity.recyclerView, 1);
        row.findViewById(R.id.edit_button).performClick();
        EditText name = row.findViewById(R.id.name);
        name.setText("Case 8");
        // The keyboard's done action renames the file on disk, updates what loadBackupFileInfos
        // returns and ends edit mode.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.editMode);
        assertFalse(saved.exists());
        assertTrue(new File(activity.getBackupDirectory(), "Case 8.cbk").exists());
        assertEquals("Case 8", activity.loadBackupFileInfos()[0].getName());

        editButton().performClick();
        UiWait.row(activity.recyclerView, 1).findViewById(R.id.round_delete_button).performClick();
        // Deleting the only file leaves just the search row, removes the file and its entry, and
        // ends edit mode.
        assertEquals(1, activity.adapter.getItemCount());
        assertFalse(new File(activity.getBackupDirectory(), "Case 8.cbk").exists());
        assertEquals(0, activity.loadBackupFileInfos().length);
        assertFalse(activity.editMode);
    }

    /** A taken name asks before the file is replaced; a file the index does not tie to this controller's CDF is not listed. */
    @Test
    public void takenNameAsksBeforeReplacingAndOnlyFilesOfThisControllerAreListed() throws Exception {
        saveAs("Case 7");
        File saved = new File(activity.getBackupDirectory(), "Case 7.cbk");
        UiWait.until(() -> activity.adapter.getItemCount() == 2 && activity.spinner.getVisibility() == View.GONE);
        // A byte-identical copy made outside the app; the final count shows it is not listed.
        Files.copy(saved.toPath(), new File(activity.getBackupDirectory(), "Copied.cbk").toPath());
        long firstSave = saved.lastModified();
        // Backdated by a minute, so a lastModified of at least firstSave later proves the file was
        // written again.
        saved.setLastModified(firstSave - 60000);

        saveAs("Case 7");
        Dialog replace = ShadowDialog.getLatestDialog();
        assertEquals("File already exists", ((TextView) replace.findViewById(R.id.title)).getText().toString());
        replace.findViewById(R.id.positive_button).performClick();
        UiWait.until(() -> saved.exists() && saved.lastModified() >= firstSave);
        UiWait.until(() -> activity.spinner.getVisibility() == View.GONE);
        // Still one file: the replace kept a single entry, and the copy stays unlisted.
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Case 7", activity.adapter.visibleItems.get(1).name);
    }

    /** An index left empty or cut short by an interrupted write lists no files until the next save starts it again. */
    @Test
    public void anIndexLeftEmptyOrCutShortListsNoFilesUntilTheNextSave() throws Exception {
        saveAs("Case 7");
        UiWait.until(() -> activity.adapter.getItemCount() == 2 && activity.spinner.getVisibility() == View.GONE);
        // Each pair is an index content and the name saved next: first an empty index, then one
        // cut off in the middle of an entry.
        for (String[] index : new String[][]{{"", "Case 8"}, {"[{\"name\":\"Case", "Case 9"}}) {
            Files.writeString(activity.getBackupIndexFile().toPath(), index[0]);
            // Pause and resume make the screen read the index again.
            screen.pause().resume();
            // The damaged index lists no files, although saved files are still on disk.
            UiWait.until(() -> activity.adapter.getItemCount() == 1);
            saveAs(index[1]);
            UiWait.until(() -> activity.adapter.getItemCount() == 2 && activity.spinner.getVisibility() == View.GONE);
            // After the save, only the newly saved name is listed.
            assertEquals(index[1], activity.adapter.visibleItems.get(1).name);
        }
    }

    @Test
    public void leavingTheScreenDuringATransferTakesItOffTheConnection() {
        saveAs("Case 7");
        // Leaves while the save just started may still be running; after destroy the activity must
        // be gone from the connection's listeners.
        activity.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(App.getCurrentConnection().listeners.contains(activity));
    }

    @Test
    public void aSettingsFileViewedFromAnotherAppIsImported() throws Exception {
        saveAs("Case 7");
        UiWait.until(() -> activity.adapter.getItemCount() == 2 && activity.spinner.getVisibility() == View.GONE);
        File mailed = new File(activity.getCacheDir(), "Mailed.cbk");
        Files.copy(new File(activity.getBackupDirectory(), "Case 7.cbk").toPath(), mailed.toPath());

        // As a mail app opens an attachment: the package manager picks the screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mailed), "application/zip");
        ActivityInfo screen = activity.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(ManageBackupFilesActivity.class.getName(), screen.name);
        ManageBackupFilesActivity opened = Robolectric.buildActivity(ManageBackupFilesActivity.class,
                view.setClassName(screen.packageName, screen.name)).setup().get();
        // The search row, the file saved earlier and the imported one.
        UiWait.until(() -> opened.adapter.getItemCount() == 3);
        // loadBackupFileInfos lists the imported file second, with its name taken from the file
        // name without .cbk.
        assertEquals("Mailed", opened.loadBackupFileInfos()[1].getName());
    }
}
