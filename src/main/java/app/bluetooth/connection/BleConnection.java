/*
 * Carries request and response traffic to a case controller over one BLE GATT characteristic and
 * reports link quality. processQueue takes the next queued request and encodes it into a frame. It
 * splits the frame into chunkSize pieces written through the BleClient, records the request as
 * pendingRequest and arms a 10-second timeout; clearPendingRequest frees that slot and sends the
 * next request. Incoming notifications are buffered in receivedChunks until a chunk ends with byte
 * 23, and the joined frame then goes to a FrameHandler on a new thread. A 2-second watchdog polls
 * RSSI, maps replies to a Parameter.Priority for observers and disconnects once no reply has
 * arrived for over 10 seconds.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.AppHelper;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.Parameter;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.ReceivedLogRunnable;
import app.ui.listeners.SentLogRunnable;

import com.ble.gatt.BleClient;
import com.ble.gatt.BleConnectionListener;
import com.ble.gatt.BleScanListener;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.TestBLEActivity;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;

import lowtier.message.LowTierMessage;
import protocol.frame.Frame;
import protocol.request.ReadRemoteRssiRequest;
import protocol.request.Request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleConnection extends Connection implements BleConnectionListener, BleScanListener
{
    /**
     * Request currently awaiting its response, with its encoded frame length and creation time;
     * describeFailure uses both to report size and elapsed milliseconds.
     */
    public class PendingRequest
    {
        public final Request request;
        public final int byteCount;
        public final long startTime = new Date().getTime();

        public PendingRequest(Request request, int byteCount)
        {
            this.request = request;
            this.byteCount = byteCount;
        }
    }

    /**
     * BleClient through which every chunk is written, together with the single characteristic
     * written to; neither changes after construction.
     */
    public final BleClient gatt;
    public final BluetoothGattCharacteristic characteristic;

    /**
     * processQueue returns without sending while this is non-null, and the timeout task compares
     * against it by reference to tell whether its request is still in flight.
     */
    public PendingRequest pendingRequest;
    /**
     * Maximum bytes per written chunk; processQueue divides each frame length by it, so it must be
     * positive.
     */
    public int chunkSize;
    /**
     * Passed to AnalyticsLogger.endSession when this connection disconnects.
     */
    public UUID analyticsSessionId;

    // Accumulate received chunks until a frame is complete
    public LinkedList<byte[]> receivedChunks = new LinkedList<>();

    /**
     * Holds the most recently created request timeout so disconnect can cancel it; each send in
     * processQueue creates a new Timer.
     */
    public Timer timeoutTimer;

    // Time of the last signal strength reading
    public Date lastSignalTime;

    /**
     * Registers as listener while holding the client's monitor, then arms the watchdog for its
     * first RSSI poll 2 seconds later. handler and watchdog are instance field initializers, so
     * they already exist here even though they are declared below.
     */
    public BleConnection(BleClient gatt, BluetoothGattCharacteristic characteristic, int chunkSize)
    {
        this.gatt = gatt;
        // Register this connection as listener of the GATT wrapper
        synchronized (gatt) {
            gatt.addListener(this);
        }

        this.characteristic = characteristic;
        this.chunkSize = chunkSize;

        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, 2000);//TODO put magic value in constant
    }

    /**
     * TIMEOUT and DNIP2_CRC get named reason tokens and any other error gets the literal token
     * null. Example: a request created 10004 ms ago with a 45-byte frame and TIMEOUT yields
     * requestByteCount=45 milliseconds=10004 reason=timeout; a null request yields only the
     * reason.
     */
    public static String describeFailure(PendingRequest request, ConnectionError error)
    {
        String errorToken;
        switch (error) {
            case TIMEOUT:
                errorToken = "timeout";
                break;
            case DNIP2_CRC:
                errorToken = "crcCorruption";
                break;
            default:
                errorToken = "null";
                break;
        }

        if (request == null) {
            return "ReceivedBLEFailureStats request=null reason=" + errorToken;
        }
        long totalTime = new Date().getTime() - request.startTime;
        return "ReceivedBLEFailureStats request=" + request.request.getName()
                + " requestByteCount=" + request.byteCount
                + " milliseconds=" + totalTime
                + " reason=" + errorToken;
    }

    /**
     * Clears the slot under the same lock processQueue takes, then calls processQueue after that
     * block so the next queued request is sent at once.
     */
    public final void clearPendingRequest()
    {
        synchronized (this) {
            pendingRequest = null;
        }
        processQueue();
    }

    /**
     * Chunks are written in list order. When device is set it is treated as a TestBLEActivity, and
     * each chunk is also posted to the main looper for on-screen logging before it is written.
     */
    public final void writeChunks(List<byte[]> chunks)
    {
        for (byte[] chunk : chunks) {
            AppHelper.toHex(chunk);
            if (device != null) {
                TestBLEActivity activity = (TestBLEActivity) device;
                new Handler(Looper.getMainLooper()).post(new SentLogRunnable(activity, chunk));
            }
            // queued by the client, written one at a time
            gatt.writeCharacteristic(characteristic, chunk);
        }
    }

    /*
     * Interface bluetooth
     */

    @Override
    public void onServicesReady(BluetoothDevice bluetoothDevice)
    {
    }

    /**
     * Notifies the observers with null and stops the signal strength watchdog.
     *
     * @param bluetoothDevice device information
     */
    @Override
    public void onDisconnected(BluetoothDevice bluetoothDevice, int connectionState)
    {
        // setChanged must come before notifyObservers or Observable delivers nothing. The null
        // argument tells observers apart from the Priority values sent by onReadRemoteRssi, and
        // removing the watchdog stops further RSSI polling.
        setChanged();
        notifyObservers(null);
        handler.removeCallbacks(watchdog);
    }

    /**
     * Receive devices found when scanning
     *
     * @param scanResult bluetooth scan result.
     */
    @Override
    public void onScanResult(ScanResult scanResult)
    {
    }

    /**
     * Get supported bluetooth services
     *
     * @param bluetoothGattServiceList device services
     */
    @Override
    public void onServicesDiscovered(List<? extends BluetoothGattService> bluetoothGattServiceList)
    {
    }


    /**
     * Get received data
     *
     * @param characteristic device communication characteristics
     * @param bytes          received data
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, final byte[] bytes)
    {
        AppHelper.toHex(bytes);

        // Empty notifications are dropped before logging or buffering, which also keeps the
        // last-byte check below from reading index -1.
        if (bytes.length == 0) {
            return;
        }
        if (device != null) {
            TestBLEActivity activity = (TestBLEActivity) device;
            new Handler(Looper.getMainLooper()).post(new ReceivedLogRunnable(activity, bytes));
        }
        // Taken for every chunk but passed on only when the chunk completes a frame.
        final long signalTime = new Date().getTime();
        // Accumulate bytes
        receivedChunks.add(bytes);
        // Only a chunk whose last byte is 23 completes a frame; any other chunk stays buffered
        // until more notifications arrive.
        if (bytes[bytes.length - 1] != 23) {
            return;
        }
        // receivedBytes becomes the whole frame. It is handed to a FrameHandler on a new thread,
        // together with pendingRequest as read at this moment and the final chunk.
        byte[] receivedBytes;
        // Example: chunks of 20, 20 and 5 bytes are copied in arrival order into one 45-byte
        // array; a frame that fit in one chunk is used without copying.
        if (receivedChunks.size() > 1) {
            // Concatenate into single array
            int length = 0;
            for (byte[] received : receivedChunks) {
                length += received.length;
            }
            ByteBuffer bb = ByteBuffer.allocate(
                    length
            ).order(ByteOrder.BIG_ENDIAN);
            for (byte[] received : receivedChunks) {
                bb.put(received);
            }
            receivedBytes = bb.array();
        } else {
            receivedBytes = bytes;
        }
        // Handle received data
        new Thread(new FrameHandler(
                this,
                receivedBytes,
                pendingRequest,
                signalTime,
                bytes
        )).start();
    }

    @Override
    public void onScanFailed(int errorCode)
    {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothGattCharacteristic, int status)
    {
    }

    /**
     * @param characteristic instance of communication characteristics
     * @param value          returned data
     */
    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value)
    {
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor bluetoothGattDescriptor, int status)
    {
    }

    /**
     * Signal strength return from bluetooth device
     *
     * @param rssi signal strength
     */
    @Override
    public void onReadRemoteRssi(int rssi)
    {
        // Any RSSI reply counts as a sign of life for the watchdog. Below -80 maps to LOW, -80 to
        // -61 to MEDIUM, and -60 or above to HIGH; for example, -70 gives MEDIUM.
        lastSignalTime = new Date(); // Signal received
        Parameter.Priority priority;
        if (rssi < -80) { //TODO put all hard coded numerical values in a constant
            priority = Parameter.Priority.LOW;
        } else if (rssi < -60) {
            priority = Parameter.Priority.MEDIUM;
        } else {
            priority = Parameter.Priority.HIGH;
        }
        setChanged();
        notifyObservers(priority);
        // Rescheduling here pushes the next poll to 2 seconds after this reply, and removing first
        // stops the earlier post from also running.
        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, 2000); //TODO put magic value in constant
    }

    @Override
    public void onMtuChanged(int mtu)
    {
    }

    @Override
    public void onBondStateChanged(int bondState, BluetoothDevice bluetoothDevice)
    {
    }

    @Override
    public void disconnect()
    {
        // Cancels the latest request timeout so it cannot fire after disconnect has been asked
        // for.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        AnalyticsLogger.getInstance().endSession(analyticsSessionId);
        // The GATT disconnect is posted to the main looper with a 1-second delay rather than run
        // here; RSSI polling stops when onDisconnected removes the watchdog.
        new Handler(Looper.getMainLooper()).postDelayed(gatt::disconnect, 1000);
    }

    @Override
    public void processQueue()
    {
        // The lock keeps the check and the assignment of pendingRequest together, so at most one
        // request goes out until the slot is cleared; with a request in flight nothing is sent.
        synchronized (this) {
            if (pendingRequest != null) {
                new Date().getTime();
                getQueueSize();
                pendingRequest.request.getName();
                return;
            }
            int queueSize = getQueueSize();
            // An empty queue means there is nothing to send and no timeout is armed.
            if (queueSize == 0) {
                return;
            }
            // Take next pending request, encode it to a byte array and send
            CaseController caseController = settings;
            // settings may be null, in which case takeBatch and the encoder receive a null
            // definition file.
            ControllerDefinitionFile controllerDefinitionFile = null;
            if (caseController != null) {
                controllerDefinitionFile = caseController.definitionFile;
            }
            Request request = takeBatch(controllerDefinitionFile);
            // Do not queue RSSI request
            if (request instanceof ReadRemoteRssiRequest) {
                // RSSI reads bypass framing and pendingRequest, so a watchdog poll never occupies
                // the slot or starts a timeout.
                gatt.readRemoteRssi();
                return;
            }
            try {
                // The current sequence value is encoded into the message and is not changed here.
                LowTierMessage encoded = new LowTierMessage(sequence, request, controllerDefinitionFile);
                Frame frame = Frame.encode(encoded.toBytes());
                AppHelper.toHex(frame.frame);
                List<byte[]> splitBytes = new ArrayList<>();
                // Chopping the components of each byte array into chunks
                int count = (int) Math.ceil((float) frame.frame.length / chunkSize);
                for (int i = 0; i < count; i++) {
                    int begin = i * chunkSize;
                    int end = begin + chunkSize;
                    end = Math.min(frame.frame.length, end);
                    int chunkSize = end - begin; // Take into account the remainder
                    byte[] chunk = new byte[chunkSize];
                    System.arraycopy(
                            frame.frame,
                            begin,
                            chunk,
                            0,
                            chunkSize
                    );
                    splitBytes.add(chunk);
                }
                // The slot and receive buffer are set before writing, so a reply arriving during
                // the writes is matched to this request and not joined with leftover chunks.
                pendingRequest = new PendingRequest(request, frame.frame.length);
                receivedChunks.clear();
                writeChunks(splitBytes);
            } catch (IllegalArgumentException e) {
                // An encoding failure is only logged. pendingRequest stays null, so no timeout is
                // armed and the request taken from the queue is not sent.
                Log.e(AnalyticsLogger.trimTag("BLEConnection"), e.getMessage());
            }
            synchronized (this) {
                // The task captures this exact PendingRequest. PendingRequest does not override
                // equals, so the check in run compares references, and a cleared or replaced slot
                // makes the task do nothing.
                final PendingRequest timeoutRequest = pendingRequest;
                if (timeoutRequest != null) {
                    // Timeout handler
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            if (!timeoutRequest.equals(pendingRequest)) {
                                return;
                            }
                            PendingRequest timeoutPendingRequest = pendingRequest;
                            ConnectionError error = ConnectionError.TIMEOUT;
                            String log = describeFailure(timeoutPendingRequest, error);
                            Log.w(AnalyticsLogger.trimTag("BLEConnection"), log);
                            // On a real timeout the link is torn down and the error reported. If a
                            // test activity is attached, a line is added to its log, its pending
                            // connect is cancelled and it is removed as a listener.
                            disconnect();
                            notifyError(error, null);

                            if (device != null) {
                                TestBLEActivity activity = (TestBLEActivity) device;
                                activity.appendLog("Received: TIMEOUT(5 seconds)", R.color.bright_red);
                                ((BleConnectionManager) activity.bleManager).cancelConnect();
                                ((BleConnectionManager) activity.bleManager).listeners.remove(activity);
                            }
                        }
                    }, 10000);//TODO put magic value in constant
                }
            }
        }
    }

    /**
     * Each run enqueues an RSSI read and reposts itself after 2 seconds. Until the first reply
     * lastSignalTime is null, so the link is never judged lost. Example: a last reply 10500 ms ago
     * exceeds 10000 ms, so the watchdog disconnects and does not repost.
     */
    public Runnable watchdog = new Runnable()
    {
        @Override
        public void run()
        {
            if (gatt != null) {
                // Request signal strength
                boolean connectionLost = false;
                if (lastSignalTime != null) {
                    // If no signal strength was received within 10 seconds,
                    // the connection is considered lost
                    long timeDiff = new Date().getTime() -
                            lastSignalTime.getTime();
                    if (timeDiff > 10000) {
                        connectionLost = true;
                    }
                }
                enqueueRequests(new ReadRemoteRssiRequest());
                if (connectionLost) {
                    disconnect();
                } else {
                    handler.postDelayed(this, 2000); //TODO put magic value in constant
                }
            }
        }
    };

    /**
     * Created during instance initialization with the constructing thread's Looper, so that thread
     * must have one; watchdog runs and reschedules happen on it.
     */
    public Handler handler = new Handler();
    /**
     * Sequence value encoded into each LowTierMessage built by processQueue.
     */
    public int sequence;
}
