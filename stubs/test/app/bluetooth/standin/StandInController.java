/*
 * Stand-in for the refrigerated-case controller, the Bluetooth LE device the app talks to. No such
 * device is here and it is not rebuilt: this plain stand-in lets the project's own Bluetooth path
 * (com.ble.gatt, BleConnectionManager, BleConnection) run under Robolectric, whose shadows stand in
 * for the phone's Bluetooth stack. It plugs into them at three points:
 *  - ShadowBluetoothLeScanner: a scan result advertising the service 0000c0e0-... and the
 *    manufacturer data that BleConnectionManager.onScanResult reads;
 *  - ShadowBluetoothDevice's connection interceptor: the new BluetoothGatt gets the service and
 *    characteristic that BleConnectionManager looks for, and the link comes up;
 *  - a GATT callback put in front of the app's: it gathers the chunks the app writes into frames,
 *    and the answers go back as characteristic notifications on the main looper.
 * Frames are decoded and encoded with the project's Frame, message headers with LowTierMessage's.
 * Every answer is computed from the request and the stand-in's state: the passcode it was set up
 * with, the demo CDF it holds (served by its file service, and typing its values), the parameter
 * values it keeps, its clock, and its alarm, event and log history.
 */
package app.bluetooth.standin;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.bluetooth.connection.BleConnectionManager;
import app.casecontroller.ParameterId;
import app.util.AppHelper;
import lowtier.message.LowTierMessage;
import protocol.frame.Frame;
import protocol.request.ReadInterfaceVersionsRequest;
import protocol.response.ReadEventHistoryResponse.EventData.EventProperty;
import protocol.response.ReadEventHistoryResponse.EventData.InterfaceTypeEvent.InterfaceType;
import protocol.response.ReadEventHistoryResponse.EventType;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public class StandInController {
    public static final String ADDRESS = "C0:E0:00:00:00:47";
    public static final String NAME = "Case controller";
    /** Client Characteristic Configuration descriptor, which the app writes to get notifications. */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Data bytes in one chunk of a file transfer. */
    static final int CHUNK = 480;
    /** The one parameter it logs, and the interval its log item gives. */
    static final long LOGGED = ParameterId.THERMOSTAT_AIR_TEMP.registerCode;
    static final int LOG_INTERVAL = 60;
    static final long CURRENT_TIME = ParameterId.CURRENT_TIME.registerCode;
    static final long DAYLIGHT_SAVING = ParameterId.DAYLIGHT_SAVING.registerCode;
    static final long NO_OF_ALARMS = ParameterId.NO_OF_ALARMS.registerCode;
    static final long RESET_ALL_ALARMS = ParameterId.RESET_ALL_ALARMS.registerCode;
    /** The demo CDF's "Defrost sensor error" alarm, active since power-up. */
    static final long DEFROST_SENSOR_ALARM = 1054790L;

    /** The passcode it was set up with; null: none, any login gets full access. */
    public final Integer passcode;
    public final BluetoothDevice device;
    /** The CDF it holds: the demo CDF bundled in the app's assets. */
    public final ControllerDefinitionFile cdf;
    public final byte[] cdfFile;
    /** Parameter values it keeps; one not kept reads as 0 (or "" for text). */
    public final Map<Long, Object> values = new HashMap<>();
    /** Alarm history, oldest first: alarm n has id n + 1. */
    final List<Alarm> alarms = new ArrayList<>();
    /** Event history as the records it answers with, oldest first: event n has id n + 1. */
    final List<byte[]> events = new ArrayList<>();
    /** The log of the logged parameter: device time -> the value from then on. */
    final TreeMap<Long, Object> log = new TreeMap<>();
    /** Only there to make message headers: Header is an inner class of LowTierMessage. */
    final LowTierMessage headers = new LowTierMessage(0, new ReadInterfaceVersionsRequest(), null);
    final Handler main = new Handler(Looper.getMainLooper());
    final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stand-in controller");
        thread.setDaemon(true);
        return thread;
    });
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    BluetoothGatt gatt;
    BluetoothGattCharacteristic characteristic;
    /** The app's GATT callback of the current link. */
    BluetoothGattCallback app;
    int mtu = 23;
    int accessLevel;
    int session;
    /** Device clock minus the phone's clock, in seconds; set by time synchronization. */
    long clockOffset;
    /** The file or directory listing being transferred. */
    byte[] transfer;

    /**
     * Puts a controller in reach of the phone: grants the app the Bluetooth permissions, turns the
     * adapter on, registers the controller's scan result and hooks its GATT connection. With a
     * passcode its advertisement asks for one (device type bit 1), and a login with another gets
     * access level 0.
     */
    public static StandInController install(Integer passcode) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInController controller = new StandInController(application, passcode);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(controller.device,
                ScanRecord.parseFromBytes(controller.advertisement()), -50, SystemClock.elapsedRealtimeNanos()));
        return controller;
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time (so the app's delayed tasks come due),
     * with short real pauses for the app's worker threads, until the condition holds; fails after
     * 20 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    StandInController(Context context, Integer passcode) {
        this.passcode = passcode;
        cdf = ControllerDefinitionFile.from("Demo", 47, 2, 20);
        try (InputStream in = context.getAssets().open("cdf/Demo_047_220.cdf")) {
            cdfFile = in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::connected);

        values.put(DAYLIGHT_SAVING, Calendar.getInstance().get(Calendar.DST_OFFSET) / 900000); // its clock reads as the phone's
        values.put(ParameterId.THERMOSTAT_AIR_TEMP.registerCode, 2.1f);
        values.put(ParameterId.ACTUAL_CUT_IN_TEMP.registerCode, 2f);
        values.put(ParameterId.HUMIDITY.registerCode, 37f);
        values.put(ParameterId.COOLING_STATE.registerCode, 1);
        values.put(ParameterId.FAN.registerCode, 1);
        values.put(ParameterId.MAIN_SWITCH.registerCode, 1);
        values.put(1053670L, 23); // controller state: normal regulation
        values.put(ParameterId.CONTROLLER_MODEL.registerCode, "Stand-in");
        values.put(ParameterId.SOFTWARE_VERSION.registerCode, cdf.getSWVersion());
        long now = deviceTime();
        addEvent(EventType.POWER_UP);
        log.put(now - 24 * 3600, values.get(LOGGED));
        Map<Long, Object> snapshot = new LinkedHashMap<>();
        snapshot.put(LOGGED, values.get(LOGGED));
        alarms.add(new Alarm(DEFROST_SENSOR_ALARM, now, dst(), snapshot));
    }

    /** Flags, the scan service, manufacturer data under 0x042F (id 1, device type) and the name. */
    byte[] advertisement() {
        byte[] name = NAME.getBytes(US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(3 + 4 + 8 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        b.put((byte) 3).put((byte) 0x03).putShort((short) (BleConnectionManager.SCAN_SERVICE_UUID.getMostSignificantBits() >>> 32));
        b.put((byte) 7).put((byte) 0xFF).putShort((short) 0x042F).putShort((short) 1).putShort((short) (passcode == null ? 0 : 2));
        b.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return b.array();
    }

    /** The connection interceptor: serves the service, puts itself on the link and connects. */
    void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BleConnectionManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleConnectionManager.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setRssi(-50);
        synchronized (this) {
            this.gatt = gatt;
            this.characteristic = characteristic;
            app = shadow.getGattCallback();
            received.reset();
        }
        shadow.setGattCallback(new Link(app));
        main.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** The app's GATT callback with the controller's end of the link in front of it. */
    class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (StandInController.this) {
                    received.reset();
                    accessLevel = 0;
                    transfer = null;
                }
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            StandInController.this.mtu = mtu;
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            receive(characteristic.getValue());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    /** Gathers written chunks until they make a frame, then answers it. */
    synchronized void receive(byte[] chunk) {
        received.write(chunk, 0, chunk.length);
        Frame request;
        try {
            request = Frame.decode(received.toByteArray());
        } catch (Frame.FrameException e) {
            return; // not a whole frame yet
        }
        received.reset();
        send(Frame.encode(answer(request.payload)).frame);
    }

    /**
     * Sends a frame as notifications of at most MTU-3 bytes, none but the last ending in 0x17
     * (where the app tries to decode). A device cannot answer before the write is over: the app
     * arms its reply timer after the write call returns, on the thread that wrote, so the answer
     * waits for that thread to end, then goes out on the main looper.
     */
    void send(byte[] frame) {
        Thread writer = Thread.currentThread();
        BluetoothGatt gatt = this.gatt;
        BluetoothGattCharacteristic characteristic = this.characteristic;
        BluetoothGattCallback app = this.app;
        List<byte[]> parts = new ArrayList<>();
        for (int at = 0, end; at < frame.length; at = end) {
            end = Math.min(frame.length, at + mtu - 3);
            if (end < frame.length && frame[end - 1] == 0x17) end--;
            parts.add(Arrays.copyOfRange(frame, at, end));
        }
        replies.execute(() -> {
            try {
                if (writer != Looper.getMainLooper().getThread()) writer.join(2000);
            } catch (InterruptedException e) {
                return;
            }
            main.post(() -> {
                for (byte[] part : parts) app.onCharacteristicChanged(gatt, characteristic, part);
            });
        });
    }

    /** The reply message to a request message: the same header (message id echoed) and a body. */
    synchronized byte[] answer(byte[] message) {
        LowTierMessage.Header header = headers.new Header(8, message);
        ByteBuffer in = ByteBuffer.wrap(message, 8, message.length - 8).slice();
        ByteBuffer out = ByteBuffer.allocate(2048);
        int service = header.serviceTypeCode;
        int request = header.serviceRequest;
        switch (service << 4 | request) {
            case 0x71: { // login: the passcode decides the access level; a new session id
                long code = in.getInt(1) & 0xFFFFFFFFL;
                accessLevel = passcode == null || passcode == code ? 3 : 0;
                out.put((byte) 0).put((byte) accessLevel).putShort((short) ++session);
                break;
            }
            case 0x11: { // interface versions: services 1-7 at version 100, the CDF it holds
                out.put((byte) 7);
                for (int s = 1; s <= 7; s++) out.put((byte) s).putShort((short) 100);
                out.putInt(cdf.getAppType()).putInt(cdf.getSWVersion()).putInt(0).putInt(cdf.getAppType()).putShort((short) 0);
                out.put((byte) (cdf.getSWVersion() / 100)).put((byte) (cdf.getSWVersion() % 100));
                out.put(Arrays.copyOf(NAME.getBytes(US_ASCII), 32));
                break;
            }
            case 0x15: { // time synchronization: local standard seconds and DST quarter hours
                clockOffset += (in.getInt(0) & 0xFFFFFFFFL) - deviceTime();
                values.put(DAYLIGHT_SAVING, (int) in.get(4));
                out.put((byte) 0);
                break;
            }
            case 0x21: { // alarm history: the newest alarm at or before the id, active or cleared
                long start = in.getInt(0) & 0xFFFFFFFFL;
                boolean active = in.get(4) == 2;
                int id = (int) Math.min(start, alarms.size());
                while (id > 0 && (alarms.get(id - 1).end == null) != active) id--;
                if (id == 0) out.putInt(0);
                else alarms.get(id - 1).write(id, out);
                break;
            }
            case 0x41: { // event history: the newest event at or before the id
                int id = (int) Math.min(in.getInt(0) & 0xFFFFFFFFL, events.size());
                if (id == 0) out.putInt(0);
                else out.put(events.get(id - 1));
                break;
            }
            case 0x31: // log services: one log method
                out.put((byte) 1).put((byte) 0);
                break;
            case 0x32: { // logged parameters from the offset asked for: one log, one item
                int count = (in.getShort(2) & 0xFFFF) == 0 ? 1 : 0;
                out.put((byte) 1).put((byte) count);
                if (count == 1) out.putShort((short) 0).putInt((int) LOGGED).put((byte) 0).putInt(LOG_INTERVAL).putInt(log.size());
                break;
            }
            case 0x33: { // log data: the logged value at each step of the time range
                long parameter = in.getInt(2) & 0xFFFFFFFFL;
                long to = in.getInt(10) & 0xFFFFFFFFL;
                int max = in.get(14) == 0 ? 50 : in.get(14) & 0xFF;
                long step = in.getInt(15) == 0 ? LOG_INTERVAL : in.getInt(15) & 0xFFFFFFFFL;
                StorageType type = cdf.getParameterDescription(parameter).getStorageType();
                out.put((byte) in.getShort(0)).putShort((short) type.getValue()).putShort((short) 0);
                int count = 0;
                long time = Math.max(in.getInt(6) & 0xFFFFFFFFL, log.firstKey());
                for (time += (step - time % step) % step; parameter == LOGGED && time <= to && count < max; time += step, count++) {
                    out.putInt((int) time).put((byte) 0);
                    put(out, type, log.floorEntry(time).getValue());
                }
                out.putShort(3, (short) count);
                break;
            }
            case 0x54: // directory listing: device.cdf, its size and SHA-256
                transfer = ByteBuffer.allocate(11 + 5 + 32).put("device.cdf".getBytes(US_ASCII)).put((byte) 0)
                        .put((byte) 0).putInt(cdfFile.length).put(sha256(cdfFile)).array();
                request = chunk(out, 1);
                break;
            case 0x51: { // file content: the first chunk
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < 64 && in.get(i) != 0; i++) name.append((char) in.get(i));
                transfer = "device.cdf".equalsIgnoreCase(name.toString()) ? cdfFile : null;
                if (transfer != null) {
                    request = chunk(out, 1);
                    break;
                }
                service = 0;
                request = 1;
                out.put((byte) 2); // no such file
                break;
            }
            case 0x56: // acknowledgement of a chunk: the next one
                request = chunk(out, (in.getInt(0) & 0x7FFFFFFF) + 1);
                break;
            case 0x64: { // read: each value typed by the CDF
                int count = in.getShort(0) & 0xFFFF;
                out.putShort((short) count);
                for (int i = 0; i < count; i++) {
                    long id = in.getInt(2 + 4 * i) & 0xFFFFFFFFL;
                    ParameterDescription description = cdf.getParameterDescription(id);
                    out.putInt((int) id);
                    if (description == null) {
                        out.putShort((short) StorageType.UNKNOWN_PARAMETER.getValue()).put((byte) 0);
                        continue;
                    }
                    out.putShort((short) description.getStorageType().getValue()).put((byte) 0);
                    put(out, description.getStorageType(), value(id));
                }
                break;
            }
            case 0x66: { // write: allowed from the parameter's write access level on
                int count = in.getShort(0) & 0xFFFF;
                out.put((byte) 0).putShort((short) count);
                for (int i = 0, at = 2; i < count; i++) {
                    long id = in.getInt(at) & 0xFFFFFFFFL;
                    ParameterDescription description = cdf.getParameterDescription(id);
                    StorageType type = description.getStorageType();
                    boolean allowed = accessLevel >= description.getAccLevelW();
                    if (allowed) write(id, type, get(in, at + 6, type));
                    at += 6 + type.getByteSize();
                    out.putInt((int) id).put((byte) (allowed ? 0 : 1));
                }
                break;
            }
            default: // general error: unknown request
                service = 0;
                request = 1;
                out.put((byte) 1);
        }
        byte[] reply = headers.new Header(header.messageId, service, request).toBytes();
        reply = Arrays.copyOf(reply, reply.length + out.position());
        System.arraycopy(out.array(), 0, reply, 8, out.position());
        return reply;
    }

    /** Chunk n (from 1) of the transfer, bit 31 marking the last; it goes as file data (5/5). */
    int chunk(ByteBuffer out, int n) {
        int from = (n - 1) * CHUNK;
        int to = Math.min(transfer.length, from + CHUNK);
        out.putInt(n | (to == transfer.length ? 0x80000000 : 0)).put(transfer, from, to - from);
        return 5;
    }

    /** A value written: kept, logged if it is the logged one, and told in the event history. */
    void write(long id, StorageType type, Object value) {
        Object old = value(id);
        values.put(id, value);
        if (id == LOGGED) log.put(deviceTime(), value);
        if (id == RESET_ALL_ALARMS && ((Number) value).intValue() != 0) {
            for (Alarm alarm : alarms) if (alarm.end == null) alarm.end = deviceTime();
        }
        addEvent(EventType.DATABASE_PARAMETER_CHANGE,
                property(EventProperty.PARAMETER_ID, ByteBuffer.allocate(4).putInt((int) id)),
                property(EventProperty.INTERFACE_TYPE, ByteBuffer.allocate(4).putInt((int) InterfaceType.RPC.code)),
                property(EventProperty.OLD_VALUE, slot(type, old)),
                property(EventProperty.NEW_VALUE, slot(type, value)));
    }

    Object value(long id) {
        if (id == CURRENT_TIME) return deviceTime();
        if (id == NO_OF_ALARMS) return (int) alarms.stream().filter(alarm -> alarm.end == null).count();
        Object value = values.get(id);
        if (value != null) return value;
        int ordinal = cdf.getParameterDescription(id).getStorageType().ordinal();
        return ordinal >= StorageType.STRING20.ordinal() && ordinal <= StorageType.STRING64.ordinal() ? "" : 0;
    }

    /** The device's clock, as the app reads CURRENT_TIME: local standard time in seconds. */
    long deviceTime() {
        return AppHelper.toDeviceSeconds(Calendar.getInstance()) + clockOffset;
    }

    /** Daylight saving in quarter hours. */
    int dst() {
        return ((Number) value(DAYLIGHT_SAVING)).intValue();
    }

    /** Adds an event record: id, type, time, and its properties. */
    void addEvent(EventType type, byte[]... properties) {
        ByteBuffer record = ByteBuffer.allocate(512);
        record.putInt(events.size() + 1).putShort((short) type.code).putInt((int) deviceTime()).put((byte) dst());
        record.put((byte) properties.length);
        for (byte[] property : properties) record.put(property);
        events.add(Arrays.copyOf(record.array(), record.position()));
    }

    /** An event property: code, length, value. */
    static byte[] property(EventProperty property, ByteBuffer value) {
        return ByteBuffer.allocate(4 + value.capacity()).putShort((short) property.code)
                .putShort((short) value.capacity()).put(value.array()).array();
    }

    /** A value in the full size of its type. */
    static ByteBuffer slot(StorageType type, Object value) {
        ByteBuffer slot = ByteBuffer.allocate(type.getByteSize());
        put(slot, type, value);
        return slot;
    }

    /** Puts a value as the app reads it for the type: big-endian numbers, text ending in 0. */
    static void put(ByteBuffer out, StorageType type, Object value) {
        switch (type) {
            case UINT8: case INT8: case BOOL: out.put(((Number) value).byteValue()); break;
            case UINT16: case INT16: out.putShort(((Number) value).shortValue()); break;
            case UINT32: case INT32: out.putInt(((Number) value).intValue()); break;
            case INT64: out.putLong(((Number) value).longValue()); break;
            case REAL32: out.putFloat(((Number) value).floatValue()); break;
            case REAL64: out.putDouble(((Number) value).doubleValue()); break;
            default: out.put(value.toString().getBytes(US_ASCII)).put((byte) 0);
        }
    }

    /** Reads a value of the type as the app writes it. */
    static Object get(ByteBuffer in, int at, StorageType type) {
        switch (type) {
            case UINT8: case BOOL: return in.get(at) & 0xFF;
            case INT8: return (int) in.get(at);
            case UINT16: return in.getShort(at) & 0xFFFF;
            case INT16: return (int) in.getShort(at);
            case UINT32: return in.getInt(at) & 0xFFFFFFFFL;
            case INT32: return in.getInt(at);
            case INT64: return in.getLong(at);
            case REAL32: return in.getFloat(at);
            case REAL64: return in.getDouble(at);
            default:
                StringBuilder text = new StringBuilder();
                for (int i = at; i < at + type.getByteSize() && in.get(i) != 0; i++) text.append((char) in.get(i));
                return text.toString();
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One alarm: which (the CDF's alarm id), when, and the values at its start. */
    class Alarm {
        final long uniqueId;
        final long start;
        final int dst;
        final Map<Long, Object> snapshot;
        Long end;

        Alarm(long uniqueId, long start, int dst, Map<Long, Object> snapshot) {
            this.uniqueId = uniqueId;
            this.start = start;
            this.dst = dst;
            this.snapshot = snapshot;
        }

        /** id, alarm, state, start, end, flags, application id, name, values. */
        void write(int id, ByteBuffer out) {
            out.putInt(id).putInt((int) uniqueId).put((byte) (end == null ? 1 : 0));
            out.putInt((int) start).put((byte) dst).putInt(end == null ? -1 : (int) (long) end).put((byte) dst);
            out.putShort((short) 0).putInt(0).put((byte) 0).put((byte) snapshot.size());
            for (Map.Entry<Long, Object> value : snapshot.entrySet()) {
                StorageType type = cdf.getParameterDescription(value.getKey()).getStorageType();
                out.putInt((int) (long) value.getKey()).putShort((short) type.getValue());
                put(out, type, value.getValue());
            }
        }
    }
}
