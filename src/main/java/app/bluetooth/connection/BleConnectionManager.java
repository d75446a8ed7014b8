/*
 * Drives a BLE link to a controller, from scanning and GATT connection through service discovery
 * and MTU negotiation to the start of the protocol login. A connect call asks the BleClient to
 * connect, onServicesReady starts discovery, onServicesDiscovered picks the characteristic and
 * requests a 512-byte MTU, and onMtuChanged wraps the link in a BleConnection and queues the login
 * request. Later protocol responses come back through onResponse, which hands each one to a new
 * worker thread. The state field records the current step and is shared by GATT callbacks, worker
 * threads and public calls. A disconnect with GATT error 133 triggers a reconnect until
 * retriesLeft is used up.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import app.analytics.LogCategory;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.Parameter;
import app.casecontroller.ParameterId;
import protocol.request.AuthorizationLoginRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.response.DeviceMessage;
import protocol.response.FileDataResponse;
import protocol.response.ReadInterfaceVersionsResponse;
import app.tracking.AnalyticsLogger;

import app.util.AppHelper;

import com.ble.gatt.BleClient;
import com.ble.gatt.BleConnectionListener;
import com.ble.gatt.BleLogger;
import com.ble.gatt.BleScanListener;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BleConnectionManager implements ConnectionHost, BleConnectionListener, Connection.Listener, BleScanListener {
    /**
     * SCAN_SERVICE_UUID is used only as the scan filter, while SERVICE_UUID and
     * CHARACTERISTIC_UUID select the data channel after discovery.
     */
    public final static UUID SCAN_SERVICE_UUID = UUID.fromString("0000c0e0-0000-1000-8000-00805f9b34fb");
    public final static UUID SERVICE_UUID = UUID.fromString("f000c0e0-0451-4000-b000-000000000000");
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("f000c0e1-0451-4000-b000-000000000000");

    public List<Callback> listeners = new ArrayList<>();
    public BleClient gattManager;
    /**
     * This class sets only CONNECTING, CHANGE_MTU and LOGIN; any later steps are set elsewhere.
     */
    public ConnectionState state;

    public BleDevice connectingDevice;
    /**
     * May be null, as in the automatic connect from a CONNECTION_ONLY scan; it is passed straight
     * to AuthorizationLoginRequest.
     */
    public Integer loginCode;
    public Device deviceSession;
    public BleConnection protocolSession;
    public BluetoothGattCharacteristic characteristic;
    /**
     * Counts the reconnects still allowed after GATT error 133 and is decremented on each retry.
     */
    public int retriesLeft;
    public ReadInterfaceVersionsResponse interfaceVersions;
    public FileDataResponse.FileDataInfo cdfFileInfo;
    /**
     * Set by cancelConnect and cleared by connect and startScan; it stops the reconnect path that
     * has no known owner device.
     */
    public boolean cancelled;
    /**
     * Gates onScanResult and suppresses listener onDisconnected calls while true.
     */
    public boolean scanning;
    public ConnectionMode scanMode = ConnectionMode.NORMAL;
    public List<FileDataResponse> fileChunks = new LinkedList<>();

    public BleConnectionManager(Context context) {
        initGattManager(context);
        state = ConnectionState.CONNECTING;
    }

    @Override
    public void onMtuChanged(int mtu) {

        // Listeners see CONNECTED as soon as the MTU is known, before the login request is queued
        // or answered.
        for (Callback listener : listeners) {
            listener.onMtuChanged(mtu);

            listener.onStateChanged(Callback.State.CONNECTED);
        }

        // usable payload: the MTU minus the 3-byte ATT header
        protocolSession = new BleConnection(gattManager, characteristic, mtu - 3);
        // Registering this object routes the session's responses and errors into onResponse and
        // onError.
        protocolSession.addListener(this);
        protocolSession.device = deviceSession;
        protocolSession.enqueueRequests(
                new AuthorizationLoginRequest(loginCode)
        );

        state = ConnectionState.LOGIN;
    }

    @Override
    public void onServicesDiscovered(List<? extends BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            // When no service matches, characteristic keeps its previous value and the MTU request
            // below still runs.
            if (service.getUuid().equals(SERVICE_UUID)) {
                characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
                gattManager.setCharacteristicNotification(characteristic);
            }
        }

        state = ConnectionState.CHANGE_MTU;
        // The granted MTU arrives in onMtuChanged; for example, a granted 247 gives a payload size
        // of 244.
        gattManager.changeMtu(512);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] data) {
    }

    @Override
    public void onServicesReady(BluetoothDevice device) {

        // Discovery runs asynchronously, so listeners get onConnected before onServicesDiscovered
        // runs.
        gattManager.discoverServices();

        for (Callback listener : listeners) {
            listener.onConnected(device);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value) {
        AppHelper.toHex(value);

    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onReadRemoteRssi(int rssi) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onError(Connection.ConnectionError connectingError, String details) {
        // Locks on this, the same monitor that the synchronized onScanResult uses.
        synchronized (this) {
            // A CRC error cancels the connection, which also resets state to CONNECTING, but it is
            // still reported below because the timeout check only matches TIMEOUT.
            if (connectingError.equals(Connection.ConnectionError.DNIP2_CRC)) {
                cancelConnect();
                if (protocolSession != null) {
                    protocolSession.disconnect();
                    protocolSession = null;
                    this.state = BleConnectionManager.ConnectionState.CONNECTING;
                }
            }

            // A timeout while still CONNECTING is only logged and listeners are not told; a
            // timeout in a later step, such as LOGIN, reaches them as FAILED.
            if (connectingError.equals(Connection.ConnectionError.TIMEOUT) && this.state.equals(BleConnectionManager.ConnectionState.CONNECTING)) {
                AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Timeout");

                return;
            }

            for (Callback listener : listeners) {
                listener.onError(connectingError, connectingDevice, details);
                listener.onStateChanged(Callback.State.FAILED);
            }
        }
    }

    @Override
    public synchronized void onScanResult(ScanResult result) {
        if (!scanning) {
            return;
        }

        Integer manufacturerId = null;
        Integer deviceType = null;

        if (result.getScanRecord() != null) {
            SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
            for (int i = 0; i < manufacturerData.size(); i++) {
                int id = manufacturerData.keyAt(i);
                // Only this manufacturer key is decoded; any other key is logged and ignored.
                if (id == 0x42F) {
                    byte[] data = manufacturerData.valueAt(i);
                    // Entries shorter than four bytes are skipped, so manufacturerId stays null
                    // unless another entry matched.
                    if (data.length < 4) continue;

                    // two little-endian unsigned shorts
                    ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(data, 0, 4);

                    // Masking gives unsigned values. For example, data {0x34,0x12,0x02,0x00}
                    // yields manufacturerId 0x1234 (4660) and deviceType 2, and bytes 0xFF,0xFF
                    // give 65535 instead of -1.
                    manufacturerId = buffer.getShort(0) & 0xFFFF;
                    deviceType = buffer.getShort(2) & 0xFFFF;
                } else {
                    String message = "Unknown manufacturerId found: " + id;
                    Log.w(AnalyticsLogger.trimTag("BLEConnectionManager"), message);
                }
            }
        }

        // Devices without a name or without a decoded manufacturer entry are not reported.
        if (result.getDevice().getName() != null && manufacturerId != null) {
            result.getRssi();

            BleDevice device = new BleDevice(result.getDevice().getAddress(), result.getRssi(), result.getDevice().getName(), manufacturerId, deviceType, result.getDevice());
            for (Callback listener : listeners) {
                listener.onDeviceDiscovered(device);
            }
            // In CONNECTION_ONLY mode the first reported device ends the scan and is connected
            // with no login code and 5 retries.
            if (ConnectionMode.CONNECTION_ONLY.equals(scanMode)) {
                this.stopScan();
                connect(device, null, 5);
            }
        }
    }

    @Override
    public void onBondStateChanged(int bondState, BluetoothDevice device) {

    }

    @Override
    public void onResponse(DeviceMessage deviceMessage) {
        // Each response is handled on its own new thread, so handling leaves the calling thread,
        // and two responses may be processed concurrently.
        new Thread(new ConnectionStepRunnable(this, deviceMessage)).start();
    }

    /**
     * Throws SecurityException on a null argument, a length mismatch or the first differing byte,
     * and returns normally only when every byte is equal.
     */
    public static void verifyHash(byte[] hash, byte[] expected) throws SecurityException {
        if (hash == null || expected == null) {
            throw new SecurityException("Unexpected hash");
        } else if (hash.length != expected.length) {
            throw new SecurityException("Wrong hash length");
        } else {
            for (int i = 0; i < hash.length; i++) {
                if (hash[i] != expected[i]) {
                    throw new SecurityException("Hash does not match");
                }
            }
        }
    }

    /**
     * Stops scanning, drops the GATT link and cancels the session timeout, but leaves
     * protocolSession set.
     */
    public void cancelConnect() {
        cancelled = true;
        scanning = false;
        gattManager.stopScan();
        gattManager.disconnect();

        if (protocolSession != null && protocolSession.timeoutTimer != null) {
            protocolSession.timeoutTimer.cancel();
        }

        state = ConnectionState.CONNECTING;
    }

    /**
     * Throws IllegalArgumentException for any non-BleDevice; retries becomes the budget that
     * onDisconnected spends on error 133.
     */
    public void connect(Parameter device, Integer loginCode, int retries) {
        cancelled = false;
        if (!(device instanceof BleDevice)) {
            throw new IllegalArgumentException("Device must be BLE device to connect.");
        } else {
            this.loginCode = loginCode;
            connectingDevice = (BleDevice) device;
            state = ConnectionState.CONNECTING;
            retriesLeft = retries;

            gattManager.connect(connectingDevice.device);
        }
    }

    /**
     * Closes only the protocol session; the GATT client is not told to disconnect here.
     */
    public void disconnect() {
        if (protocolSession != null) {
            protocolSession.disconnect();
            protocolSession = null;
        }
    }

    /**
     * Tears down any previous client, closing its GATT handle, before a fresh BleClient reports to
     * this object.
     */
    public void initGattManager(Context context) {
        if (gattManager != null) {
            gattManager.disconnect();

            if (gattManager.bleGattManager != null && gattManager.bleGattManager.gatt != null) {
                gattManager.bleGattManager.close(gattManager.bleGattManager.gatt);
            }
        }

        gattManager = new BleClient(context, this, new BleLogger() {
        });

        synchronized (gattManager) {
            gattManager.listener = this;
        }
    }

    @Override
    public void onDisconnected(BluetoothDevice device, int errorCode) {
        // Owner and passcode are captured before the session is cleared, since they are
        // needed for the retry and the listener call.
        BleDevice connectedBleDevice = null;
        Integer passcode = null;
        if (protocolSession != null && protocolSession.settings != null && protocolSession.settings.owner instanceof BleDevice) {
            connectedBleDevice = (BleDevice) protocolSession.settings.owner;
        }
        if (protocolSession != null && protocolSession.settings != null) {
            passcode = protocolSession.settings.loginCode;
        }

        if (protocolSession != null) {
            protocolSession.clearSettings(null);
            protocolSession = null;
        }

        // With owner details from the session, connect runs again with one retry fewer, which also
        // resets state; without them the raw device is reconnected unless cancelled. Starting from
        // 5, five retries run before GATT_ERROR_CONNECTION_FAILED is logged.
        if (errorCode == 133) {
            AnalyticsLogger.logEvent(LogCategory.BLE, "GATT_ERROR_133", null);

            if(retriesLeft > 0) {
                Log.w(AnalyticsLogger.trimTag("BLEConnectionManager"), "Disconnected, GATT_ERROR 133");

                if (connectedBleDevice != null) {
                    this.connect(connectedBleDevice, passcode, retriesLeft - 1);
                    return;
                } else if (!cancelled) {
                    String message = "BLEDevice is null, retry connection! - retries left: " + retriesLeft;
                    Log.w(AnalyticsLogger.trimTag("BLEConnectionManager"), message);
                    gattManager.connect(device);
                    retriesLeft--;
                    return;
                } else {
                    Log.w(AnalyticsLogger.trimTag("BLEConnectionManager"), "Connection cancelled!");
                }
            } else {
                AnalyticsLogger.logEvent(LogCategory.BLE, "GATT_ERROR_CONNECTION_FAILED", null);
            }
        }

        // Reached when no retry was started; while scanning, listeners hear nothing of the
        // disconnect.
        if (!scanning) {
            for (Callback listener : listeners) {
                listener.onDisconnected(device.getName(), connectedBleDevice, passcode);
            }
        }
    }

    public final void loadParameters(BleConnection protocolSession, ControllerDefinitionFile cdf) {
        // Only definition format 0 is accepted; any other format cancels the connection.
        boolean supportedDevice = cdf.getFormat() == 0;

        if (!supportedDevice) {
            AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Unsupported");
            cancelConnect();
        } else {
            HashSet<Long> parameters = new HashSet<>();

            // The first request reads every known register code, with the set removing duplicate
            // codes; the second reads the definition file's visibility parameters and needs
            // settings.definitionFile to be set.
            for (ParameterId id : ParameterId.values()) {
                parameters.add(id.registerCode);
            }

            protocolSession.enqueueRequests(
                    new ReadParameterValuesRequest(parameters)
            );

            protocolSession.enqueueRequests(
                    new ReadParameterValuesRequest(new HashSet<>(protocolSession.settings.definitionFile.getVisibilityParameters()))
            );
        }
    }

    public void startScan(ConnectionMode mode) {
        cancelled = false;
        scanMode = mode;
        List<ScanFilter> scanFilters = new ArrayList<>();
        // The scan is filtered to advertisements carrying the scan service UUID.
        ScanFilter scFilt = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SCAN_SERVICE_UUID.toString())).build();
        scanFilters.add(scFilt);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The scan starts later on the main looper, but scanning is set at once, so early results
        // are accepted.
        mainHandler.post(new ScanStartTask(this, scanFilters));
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // scanning is cleared before the posted stop runs, so results that arrive in between are
        // ignored.
        mainHandler.post(gattManager::stopScan);
    }

    /**
     * The constants follow the order of the connection steps.
     */
    public enum ConnectionState {
        CONNECTING,
        CHANGE_MTU,
        LOGIN,
        READ_INTERFACE,
        READ_PARAMS,
        READ_DIRECTORY_CONTENT,
        DOWNLOAD_CDF,
        CONNECTED
    }
}
