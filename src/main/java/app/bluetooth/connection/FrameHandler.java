package app.bluetooth.connection;

import android.util.Log;

import app.casecontroller.Connection;
import protocol.frame.Frame;
import lowtier.message.LowTierMessage;
import protocol.response.DeviceMessage;
import protocol.response.LoginResponse;
import app.tracking.AnalyticsLogger;

import app.util.AppHelper;

/**
 * Handles one fully received frame on its own runnable: decodes it, dispatches the response and
 * clears the pending request, or reports the failure.
 */
public final class FrameHandler implements Runnable {

    public final BleConnection connection;

    public final byte[] frame;
    public final BleConnection.PendingRequest request;
    public final long timestamp;
    public final byte[] payload;

    public FrameHandler(BleConnection connection, byte[] frame, BleConnection.PendingRequest request, long timestamp, byte[] payload) {
        this.connection = connection;
        this.frame = frame;
        this.request = request;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Frame decoded = null;

        try {
            // try to decode the complete received frame
            decoded = Frame.decode(frame);

            // The timeout is cancelled only after the frame decodes, so a frame that fails its CRC
            // leaves the timeout running. Before the first request there is none.
            if (connection.timeoutTimer != null) {
                connection.timeoutTimer.cancel();
            }

            if (request != null) {
                request.request.getName();
            }

            AppHelper.toHex(frame);

            // Get a low-tier message from the decoded frame
            LowTierMessage message = new LowTierMessage(decoded.payload, connection.settings != null ? connection.settings.definitionFile : null);
            DeviceMessage content = message.content;

            if (content instanceof LoginResponse) {
                // A login response sets the connection's sequence from its session level before
                // the response is dispatched.
                connection.sequence = ((LoginResponse) content).sessionLevel;
            }

            content.getName();

            // A frame that arrives while no request is pending is dispatched without one.
            connection.dispatchResponse(request != null ? request.request : null, content);
            connection.clearPendingRequest();
        }
        // special handling for low-tier message parsing failure
        catch (LowTierMessage.MessageException e) {
            Connection.ConnectionError error = Connection.ConnectionError.INVALID_CDF;

            Log.e(AnalyticsLogger.trimTag("BLEConnection"), BleConnection.describeFailure(request, error));

            connection.receivedChunks.clear();
            connection.notifyError(error, e.getMessage());
            connection.disconnect();
        }
        // special handling for low-tier message parsing failure - invalid message
        catch (IllegalArgumentException e) {
            Connection.ConnectionError error = Connection.ConnectionError.INVALID_LTM;

            Log.e(AnalyticsLogger.trimTag("BLEConnection"), BleConnection.describeFailure(request, error));

            connection.receivedChunks.clear();
            connection.notifyError(error, e.getMessage());
            connection.disconnect();
        }
        // if decoding fails because of wrong CRC, all received chunks are discarded
        catch (Frame.CrcMismatchException e) {
            Log.e(AnalyticsLogger.trimTag("BLEConnection"), "Received invalid DNIP2 Dataframe: " + AppHelper.toHex(frame));

            Connection.ConnectionError error = Connection.ConnectionError.DNIP2_CRC;

            Log.e(AnalyticsLogger.trimTag("BLEConnection"), BleConnection.describeFailure(request, error));

            connection.receivedChunks.clear();
            connection.notifyError(error, null);
        }
        // other frame errors: drop the pending request and continue with the queue
        catch (Frame.FrameException e) {
            // If the frame decoded, the pending request is dropped and the queue continues;
            // otherwise nothing is cleared and the timeout stays active.
            if (decoded != null) {
                Log.e(AnalyticsLogger.trimTag("BLEConnection"), e.getMessage());

                synchronized (connection) {
                    connection.pendingRequest = null;
                }

                connection.processQueue();
            } else {
                AppHelper.toHex(payload);
            }
        }
    }
}
