package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.connection.BleConnectionManager;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** A controller advertising the app's service 0xC0E0 and, under 0x042F, its address and type flags. */
    private void advertise(String name, int address, int type) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        byte[] record = {3, 3, (byte) 0xE0, (byte) 0xC0, 7, (byte) 0xFF, 0x2F, 0x04,
                (byte) address, (byte) (address >> 8), (byte) type, 0};
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    /** Runs the main looper until the condition holds; the screen also works on its own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView.ViewHolder row(ConnectActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsFoundController() throws InterruptedException {
        advertise("Case 7", 12, 0);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        waitFor(() -> row(activity, 0) != null && row(activity, 1) != null);

        assertEquals(1, activity.deviceAdapter.devices.size());
        View device = row(activity, 0).itemView;
        assertEquals("Case 7", ((TextView) device.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.connecting_device_cell_network_address_label).replace("%1", "12"),
                ((TextView) device.findViewById(R.id.network_address)).getText().toString());
        // -50 dBm is a strong signal: three bars.
        assertEquals(R.drawable.bluetooth_connection_dark_3,
                shadowOf(((ImageView) device.findViewById(R.id.strength_icon)).getDrawable()).getCreatedFromResId());
        // The trailing row is the "searching" row.
        assertNull(row(activity, 1).itemView.findViewById(R.id.name));
    }

    @Test
    public void keypadEntersPasscode() throws InterruptedException {
        advertise("Case 7", 12, 0b10);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        waitFor(() -> row(activity, 0) != null);
        row(activity, 0).itemView.performClick();
        View overlay = activity.findViewById(R.id.passcode_overlay);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);

        // At most three digits are taken; delete takes the last one off.
        press(activity, R.id.numpad_4, R.id.numpad_0, R.id.numpad_2, R.id.numpad_9);
        assertEquals("402", activity.passcodeInput);
        assertEquals("2", shown(activity, R.id.passcode_3));
        press(activity, R.id.numpad_delete);
        assertEquals("40", activity.passcodeInput);
        assertEquals("", shown(activity, R.id.passcode_3));

        // The toolbar OK button ignores an incomplete passcode and connects with a complete one.
        View connecting = activity.findViewById(R.id.connecting_overlay);
        ((ViewGroup) activity.findViewById(R.id.right_button)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, connecting.getVisibility());
        press(activity, R.id.numpad_7);
        ((ViewGroup) activity.findViewById(R.id.right_button)).getChildAt(0).performClick();
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        waitFor(() -> manager.loginCode != null && connecting.getVisibility() == View.VISIBLE);
        assertEquals(407, manager.loginCode.intValue());
    }

    @Test
    public void bluetoothOffDialogTurnsBluetoothOnAndScans() throws InterruptedException {
        advertise("Case 7", 12, 0);
        shadowOf(adapter).setEnabled(false);
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = controller.get();
        waitFor(() -> activity.bluetoothDisabledDialog.isShowing());

        // "Turn on" asks the system (request 1) and leaves the dialog up until Bluetooth is on.
        activity.bluetoothDisabledDialog.findViewById(R.id.positive_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        assertTrue(activity.bluetoothDisabledDialog.isShowing());

        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        waitFor(() -> row(activity, 0) != null && row(activity, 1) != null);
        assertFalse(activity.bluetoothDisabledDialog.isShowing());
        assertEquals(1, activity.deviceAdapter.devices.size());
    }

    @Test
    public void bluetoothOffDialogCancelClosesScreen() throws InterruptedException {
        shadowOf(adapter).setEnabled(false);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        waitFor(() -> activity.bluetoothDisabledDialog.isShowing());

        activity.bluetoothDisabledDialog.findViewById(R.id.negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.bluetoothDisabledDialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
