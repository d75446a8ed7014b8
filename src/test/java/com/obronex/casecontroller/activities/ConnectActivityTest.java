package com.obronex.casecontroller.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.standin.StandInController;
import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import app.locale.LanguageSetting;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @Before
    public void setUp() {
        // Runs before every test, so each activity built afterwards reads this saved setting.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true)); // as the intro leaves it
    }

    /**
     * The result is null while no view holder is bound at that position, so callers poll it
     * through idleUntil instead of reading it once.
     */
    private static RecyclerView.ViewHolder row(ConnectActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
    }

    /** Taps the keys, or the toolbar's OK button for 0. */
    private static void press(ConnectActivity activity, int... keys) {
        for (int key : keys) {
            (key == 0 ? ((ViewGroup) activity.findViewById(R.id.right_button)).getChildAt(0) : activity.findViewById(key)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen, picks the first controller listed and waits for the passcode pad. */
    private static ConnectActivity pick() {
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandInController.idleUntil(() -> row(activity, 0) != null);
        row(activity, 0).itemView.performClick();
        // The visible passcode overlay marks the point where the activity is waiting for digits.
        StandInController.idleUntil(() -> activity.findViewById(R.id.passcode_overlay).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static CaseController connected(ConnectActivity activity) {
        // Only a successful connection finishes the screen, so this wait is also what fails if the
        // login never completes.
        StandInController.idleUntil(activity::isFinishing);
        assertTrue(activity.exiting);
        return App.getCurrentConnection().getSettings();
    }

    @Test
    public void scanListsFoundController() {
        StandInController.install(null);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Two rows are awaited: the controller and the trailing row after it.
        StandInController.idleUntil(() -> row(activity, 0) != null && row(activity, 1) != null);

        // Only one device is counted although two rows exist, because the trailing row is not one
        // of the adapter's devices.
        assertEquals(1, activity.deviceAdapter.devices.size());
        View device = row(activity, 0).itemView;
        assertEquals(StandInController.NAME, ((TextView) device.findViewById(R.id.name)).getText().toString());
        // The expected address text is built from the label template with "%1" replaced by "1",
        // the way the screen fills it in.
        assertEquals(activity.getString(R.string.connecting_device_cell_network_address_label).replace("%1", "1"),
                ((TextView) device.findViewById(R.id.network_address)).getText().toString());
        // -50 dBm is a strong signal: three bars.
        assertEquals(R.drawable.bluetooth_connection_dark_3,
                shadowOf(((ImageView) device.findViewById(R.id.strength_icon)).getDrawable()).getCreatedFromResId());
        // The trailing row is the "searching" row.
        assertNull(row(activity, 1).itemView.findViewById(R.id.name));
    }

    @Test
    public void connectsWithPasscodeEnteredOnKeypad() {
        StandInController.install(123);
        ConnectActivity activity = pick();

        // At most three digits are taken; delete takes the last one off.
        press(activity, R.id.numpad_1, R.id.numpad_2, R.id.numpad_4, R.id.numpad_9);
        assertEquals("124", activity.passcodeInput);
        assertEquals("4", ((TextView) activity.findViewById(R.id.passcode_3)).getText().toString());
        press(activity, R.id.numpad_delete);
        assertEquals("12", activity.passcodeInput);
        assertEquals("", ((TextView) activity.findViewById(R.id.passcode_3)).getText().toString());
        // OK ignores an incomplete passcode.
        press(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.connecting_overlay).getVisibility());

        press(activity, R.id.numpad_3, 0);
        // The app had no CDF for this controller: it came with the download dialog, closed at the end.
        StandInController.idleUntil(() -> activity.downloadDialog != null);
        CaseController settings = connected(activity);
        assertFalse(activity.downloadDialog.isShowing());
        // The login code sent over BLE matches the digits typed.
        assertEquals(123, ((BleConnectionManager) App.transport).loginCode.intValue());
        // Level 3 follows a correct passcode; the test that goes on after a wrong one expects
        // level 0.
        assertEquals(3, settings.accessLevel);
        assertEquals("Stand-in", settings.readValue(ParameterId.CONTROLLER_MODEL.registerCode));
    }

    @Test
    public void wrongPasscodeAsksForItAgain() {
        StandInController.install(123);
        ConnectActivity activity = pick();
        // 456 differs from the installed 123, so the login fails and the error dialog comes up.
        press(activity, R.id.numpad_4, R.id.numpad_5, R.id.numpad_6, 0);
        StandInController.idleUntil(() -> activity.connectionErrorDialog != null && activity.connectionErrorDialog.isShowing());

        // The negative button drops the session and shows the emptied passcode pad again; the
        // user takes a while to type, long enough for the dropped link to close.
        activity.connectionErrorDialog.findViewById(R.id.negative_button).performClick();
        // Advancing the clock by two seconds runs the delayed tasks of the dropped link before the
        // pad is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.connectionErrorDialog.isShowing());
        assertEquals("", activity.passcodeInput);
        // An alpha of 1 means the pad is fully shown again, not still fading in.
        assertEquals(1f, activity.findViewById(R.id.passcode_overlay).getAlpha(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.connecting_overlay).getVisibility());

        // The same activity then accepts the correct code and connects.
        press(activity, R.id.numpad_1, R.id.numpad_2, R.id.numpad_3, 0);
        assertEquals(3, connected(activity).accessLevel);
    }

    @Test
    public void wrongPasscodeGoesOnWithNoAccess() {
        StandInController.install(123);
        ConnectActivity activity = pick();
        press(activity, R.id.numpad_4, R.id.numpad_5, R.id.numpad_6, 0);
        StandInController.idleUntil(() -> activity.connectionErrorDialog != null && activity.connectionErrorDialog.isShowing());

        // The positive button goes on with the session as the passcode left it.
        activity.connectionErrorDialog.findViewById(R.id.positive_button).performClick();
        // After a wrong passcode the session still connects, but at access level 0.
        assertEquals(0, connected(activity).accessLevel);
    }

    /** Makes the stand-in's CDF one of a format this app does not know: re-zipped, padded to its length. */
    private static void newerFormat(byte[] cdf) throws IOException {
        // The new zip is written into the caller's array in place, so whatever holds that array
        // reads the altered file. It must come out no longer than the original, or the copy below
        // throws IndexOutOfBoundsException; best compression helps keep it short.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(cdf)); ZipOutputStream out = new ZipOutputStream(zip)) {
            out.setLevel(Deflater.BEST_COMPRESSION);
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry is read as UTF-8 text; entries without the format marker are written
                // back unchanged.
                String text = new String(in.readAllBytes(), UTF_8);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(text.replace("\"CDFFormat\":0", "\"CDFFormat\":1").getBytes(UTF_8));
            }
        }
        // Clearing the array first leaves zeros after the shorter zip instead of leftover original
        // bytes.
        Arrays.fill(cdf, (byte) 0);
        System.arraycopy(zip.toByteArray(), 0, cdf, 0, zip.size());
    }

    @Test
    public void unknownDefinitionFileFormatShowsNotSupported() throws IOException {
        StandInController controller = StandInController.install(null);
        // The file is altered before the activity exists, so the first connection attempt already
        // sees the unknown format.
        newerFormat(controller.cdfFile);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandInController.idleUntil(() -> row(activity, 0) != null);
        row(activity, 0).itemView.performClick();
        StandInController.idleUntil(() -> activity.notSupportedDialog.isShowing());
        // downloadDialog is dereferenced here, so the test also expects the download dialog to
        // have been created and then closed.
        assertFalse(activity.downloadDialog.isShowing());

        // OK goes back to the list, scanning again.
        activity.notSupportedDialog.findViewById(R.id.positive_button).performClick();
        // A fresh first row shows the scan has listed the controller again.
        StandInController.idleUntil(() -> row(activity, 0) != null);
        assertFalse(activity.notSupportedDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bluetoothOffDialogTurnsBluetoothOnAndScans() {
        StandInController.install(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off on the shadow adapter before the activity is built, so the
        // dialog appears during setup.
        shadowOf(adapter).setEnabled(false);
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = controller.get();
        StandInController.idleUntil(() -> activity.bluetoothDisabledDialog.isShowing());

        // "Turn on" asks the system (request 1) and leaves the dialog up until Bluetooth is on.
        activity.bluetoothDisabledDialog.findViewById(R.id.positive_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The activity must use request code 1 for the system enable request.
        assertEquals(1, request.requestCode);
        assertTrue(activity.bluetoothDisabledDialog.isShowing());

        shadowOf(adapter).setEnabled(true);
        // Bluetooth is enabled first and RESULT_OK delivered, as if the user had accepted the
        // system prompt.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The pause and resume stand for returning from the system prompt, after which the scan is
        // expected to start.
        controller.pause().resume();
        StandInController.idleUntil(() -> row(activity, 0) != null && row(activity, 1) != null);
        assertFalse(activity.bluetoothDisabledDialog.isShowing());
        assertEquals(1, activity.deviceAdapter.devices.size());
    }

    @Test
    public void bluetoothOffDialogCancelClosesScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandInController.idleUntil(() -> activity.bluetoothDisabledDialog.isShowing());

        activity.bluetoothDisabledDialog.findViewById(R.id.negative_button).performClick();
        // Idling lets the cancel click's handling run before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.bluetoothDisabledDialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
