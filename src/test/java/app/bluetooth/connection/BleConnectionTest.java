/*
 * Robolectric tests of the Bluetooth LE connection, each taking the manager from App.transport,
 * connecting a shadow device and then driving or wrapping the shadow GATT callback. They check
 * four things: a request leaves in chunks no larger than the connection's size and adds up to the
 * encoded frame; a reply sent back in pieces, or whole while nothing is pending, reaches the
 * listeners; observers hear Priority.HIGH and then null once the last signal answer is too old;
 * and a BleDevice survives an Intent's parcel. The helpers replies and waitFor collect listener
 * output and poll for it.
 */
package app.bluetooth.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import app.bluetooth.standin.StandInController;
import app.casecontroller.Connection;
import app.casecontroller.Parameter;
import lowtier.message.LowTierMessage;
import protocol.frame.Frame;
import protocol.request.AuthorizationLoginRequest;
import protocol.response.DeviceMessage;
import protocol.response.LoginResponse;

import com.obronex.casecontroller.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    @Test
    public void framesGoOutInChunksAndRepliesAreGatheredBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        BluetoothGattService service = new BluetoothGattService(BleConnectionManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleConnectionManager.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        manager.gattManager.connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        BluetoothGatt gatt = manager.gattManager.bleGattManager.gatt;
        // the controller's side of the link keeps every chunk written to it
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        BluetoothGattCallback client = shadowOf(gatt).getGattCallback();
        // The wrapper copies each written value before passing the call on, so the list keeps
        // every chunk as it was sent even if the characteristic's array is reused for the next
        // one.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                client.onCharacteristicWrite(g, c, status);
            }
        });
        // The 20 here is the chunk limit the loop below asserts and the count on the next line
        // divides by.
        BleConnection connection = new BleConnection(manager.gattManager, characteristic, 20);
        List<DeviceMessage> replies = replies(connection);

        connection.enqueueRequests(new AuthorizationLoginRequest(null));
        // Encodes the same request the same way, giving the bytes the chunks must add up to.
        byte[] frame = Frame.encode(new LowTierMessage(0, new AuthorizationLoginRequest(null), null).toBytes()).frame;
        // Ceiling division gives the chunk count: a 45-byte frame would need (45 + 19) / 20 = 3
        // chunks.
        waitFor(() -> written.size() == (frame.length + 19) / 20);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (byte[] chunk : written) {
            assertTrue(chunk.length <= 20);
            sent.write(chunk);
        }
        assertArrayEquals(frame, sent.toByteArray());

        // the login reply (access level 3, session 1) comes back in notifications of 8 bytes
        byte[] reply = Frame.encode(new byte[]{4, 0x7D, 0, 0, 7, 1, 0, 0, 0, 3, 0, 1}).frame;
        // Math.min clamps the last slice, so a 20-byte reply would arrive as pieces of 8, 8 and 4.
        for (int i = 0; i < reply.length; i += 8) {
            client.onCharacteristicChanged(gatt, characteristic, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 8)));
        }
        // Runs what was posted to the main thread before the reply is polled for.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !replies.isEmpty());
        assertEquals(3, ((LoginResponse) replies.get(0)).accessLevel);
        // After one request and its reply the connection's sequence counter stands at 1.
        assertEquals(1, connection.sequence);
    }

    @Test
    public void aReplyWhileNoRequestIsPendingStillReachesTheListeners() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        manager.gattManager.connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        BluetoothGatt gatt = manager.gattManager.bleGattManager.gatt;
        // No characteristic is given, since this test writes nothing.
        BleConnection connection = new BleConnection(manager.gattManager, null, 20);
        List<DeviceMessage> replies = replies(connection);

        // nothing was asked yet: a login reply comes in whole
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, null, Frame.encode(new byte[]{4, 0x7D, 0, 0, 7, 1, 0, 0, 0, 3, 0, 1}).frame);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !replies.isEmpty());
        assertEquals(3, ((LoginResponse) replies.get(0)).accessLevel);
    }

    @Test
    public void aControllerThatStopsAnsweringSignalStrengthRequestsIsDisconnected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BleConnectionManager manager = (BleConnectionManager) App.transport;
        manager.gattManager.connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        BluetoothGatt gatt = manager.gattManager.bleGattManager.gatt;
        // the controller's end of the link answers nothing; the link reports going down
        BluetoothGattCallback client = shadowOf(gatt).getGattCallback();
        // The wrapper passes on only connection-state changes. Each other callback is the base
        // class's empty one, so a signal-strength read is never answered.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }
        });
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        BleConnection connection = new BleConnection(manager.gattManager, null, 20);
        List<Object> told = Collections.synchronizedList(new ArrayList<>());
        connection.addObserver((observable, arg) -> told.add(arg));

        // its last signal strength answer; two seconds on, the watchdog asks again in vain
        client.onReadRemoteRssi(gatt, -50, BluetoothGatt.GATT_SUCCESS);
        // Moves the main looper's clock on by two seconds, long enough for another round of
        // signal-strength checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(told.contains(Parameter.Priority.HIGH));
        // as if that answer were 11 s old: the watchdog's next round finds the link lost
        connection.lastSignalTime = new Date(System.currentTimeMillis() - 11000);
        // Passes only once observers have been told null.
        StandInController.idleUntil(() -> told.contains(null));
    }

    @Test
    public void aFoundDeviceTravelsInAnIntentAsTheDisconnectExtra() {
        BluetoothDevice platform = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("UNEXPECTED_DISCONNECT_DEVICE", new BleDevice("00:11:22:33:44:55", -50, "Case", 1, 2, platform)).writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the bytes just written.
        parcel.setDataPosition(0);
        // Reads the Intent back from the parcel and takes the device out under the same key.
        BleDevice device = (BleDevice) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("UNEXPECTED_DISCONNECT_DEVICE");
        assertEquals("Case", device.getName());
        // The platform device must come through the round trip equal to the one put in.
        assertEquals(platform, device.device);
    }

    /** The replies that reach the connection's listeners, in order. */
    static List<DeviceMessage> replies(BleConnection connection) {
        List<DeviceMessage> replies = Collections.synchronizedList(new ArrayList<>());
        // Errors are ignored; only responses are recorded, in the order they arrive.
        connection.addListener(new Connection.Listener() {
            @Override
            public void onError(Connection.ConnectionError error, String details) {
            }

            @Override
            public void onResponse(DeviceMessage response) {
                replies.add(response);
            }
        });
        return replies;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, so roughly five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }
}
