/*
 * Abstract base for a device link that queues requests, splits them to fit a 508-byte message, and
 * routes responses. Callers add work through enqueueRequests, which merges reads and starts
 * processQueue on a new thread, and subclasses pull each next request with takeBatch. A decoded
 * response enters dispatchResponse, which first applies it to the attached CaseController in
 * processResponse and then hands it to each listener. Errors reach listeners through notifyError,
 * as the frame handler does for CRC, definition file and message failures. The queue and the
 * listener list are each guarded by their own monitor.
 */
package app.casecontroller;

import android.util.Log;

import protocol.request.ReadParameterValuesRequest;
import protocol.request.ReadRemoteRssiRequest;
import protocol.request.Request;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import protocol.response.DeviceMessage;
import protocol.response.LoginResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ParameterReadResponse;
import protocol.response.ReadLogItemsResponse;
import protocol.response.ReadLogServiceMethodsResponse;
import app.tracking.AnalyticsLogger;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class Connection extends Observable{
    /**
     * Guarded by its own monitor in addListener, removeListener, notifyError and dispatchResponse;
     * holds each listener at most once.
     */
    public final List<Listener> listeners = new ArrayList<>();
    /**
     * Shared between callers of enqueueRequests and the thread running processQueue; takeBatch,
     * getQueueSize and enqueueRequests lock on the deque itself.
     */
    public final ArrayDeque<Request> requestQueue = new ArrayDeque<>();

    /**
     * Null when no controller is attached; processResponse then only records the handshake.
     */
    public CaseController settings;

    public ConnectionHost.Device device;
    /**
     * Latest LoginResponse seen by processResponse, kept whether or not settings are attached.
     */
    public LoginResponse handshake;

    public enum ConnectionError {
        TIMEOUT, DNIP2_CRC, INVALID_CDF, INVALID_LTM_INTERFACE_VERSION, INVALID_LTM
    }

    public interface Listener {
        void onError(ConnectionError error, String details);
        void onResponse(DeviceMessage response);
    }

    public abstract void disconnect();

    /**
     * Adds to the tail without locking; enqueueRequests calls it while holding the queue's
     * monitor.
     */
    public final void enqueue(Request message) {
        requestQueue.add(message);
    }

    public CaseController getSettings() { return settings; }

    /**
     * Takes the next request from the queue; read and write requests that exceed the
     * message size limit are split and the remainder is put back at the front of the queue.
     */
    public Request takeBatch(ControllerDefinitionFile cdf) {
        Request request;

        synchronized (requestQueue) {
            // Null when the queue is empty; it then matches neither branch below and is returned
            // as is.
            request = requestQueue.pollFirst();
        }

        if (request instanceof ReadParameterValuesRequest && cdf != null) {
            ReadParameterValuesRequest read = (ReadParameterValuesRequest) request;
            ArrayList<Long> inMessage = new ArrayList<>();
            ArrayList<Long> outOfMessage = new ArrayList<>();

            // Starts at 2 bytes; each read field costs 7 bytes plus the storage size, so with
            // 4-byte values 46 fields fit (2 + 46*11 = 508).
            int messageSize = 2;

            for (Long parameterId : read.parameterIds) {
                ParameterDescription spec = cdf.getParameterDescription(parameterId);

                if (spec == null) {
                    Log.e(AnalyticsLogger.trimTag("Connection"), "Read parameter values request contains unknown parameterId=" + parameterId);
                    // Unknown IDs go into neither list, so they are dropped from the request for
                    // good.
                    continue;
                }

                int fieldSize = 7 + spec.getStorageType().getByteSize();

                // 508 bytes is the message size limit
                if (messageSize + fieldSize > 508) {
                    // The loop keeps going after a field is deferred, so a later, smaller field
                    // can still fill the gap and the chunk order may differ from the request
                    // order.
                    outOfMessage.add(parameterId);
                    continue;
                }

                inMessage.add(parameterId);
                messageSize += fieldSize;
            }

            if (outOfMessage.size() > 0) {
                ReadParameterValuesRequest secondMessage = new ReadParameterValuesRequest(outOfMessage);

                synchronized (requestQueue) {
                    // At the front, so the remainder is sent next, before anything queued after
                    // the original request.
                    requestQueue.addFirst(secondMessage);
                }
            }

            // With every ID deferred or unknown, this request carries an empty list.
            return new ReadParameterValuesRequest(inMessage);
        }

        if (request instanceof WriteParameterValuesRequest && cdf != null) {
            WriteParameterValuesRequest write = (WriteParameterValuesRequest) request;
            ArrayList<ParameterValue> inMessage = new ArrayList<>();
            ArrayList<ParameterValue> outOfMessage = new ArrayList<>();

            // Two running sizes are tracked, both have to stay below the limit
            int messageSize = 2;
            // Each entry adds 5 here and storage size plus 6 to messageSize; with 4-byte values 2
            // + 10*50 = 502 fits and the 51st entry reaches 512, so messageSize caps the chunk at
            // 50 while entriesSize would allow 100 (3 + 5*100 = 503).
            int entriesSize = 3;

            // naive approach to chunking, will not pack chunks optimally but guarantee that it stays within limit
            for (ParameterValue value : write.parameters) {
                ParameterDescription spec = cdf.getParameterDescription(value.parameterId);

                // Both sums grow even for deferred entries, so once one entry overflows every
                // later one is deferred too, unlike the read split.
                messageSize += spec.getStorageType().getByteSize() + 6;
                entriesSize += 5;

                // An entry is in the current chunk as long as it fits the size limit of 508 bytes.
                if (messageSize < 508 && entriesSize < 508) {
                    inMessage.add(value);
                } else {
                    outOfMessage.add(value);
                }
            }

            if (outOfMessage.size() > 0) {
                WriteParameterValuesRequest remaining = new WriteParameterValuesRequest(outOfMessage);
                // Add the subsequent segment to the request queue
                synchronized (requestQueue) {
                    requestQueue.addFirst(remaining);
                }
            }

            return new WriteParameterValuesRequest(inMessage);
        }

        // Any other request type, or any request when cdf is null, passes through unsplit.
        return request;
    }

    public int getQueueSize() {
        synchronized (requestQueue) {
            return requestQueue.size();
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            // Adding a listener that is already present does nothing.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public abstract void processQueue();
    public void notifyError(ConnectionError error, String details) {
        synchronized (listeners) {
            // Iterates the list itself, not a copy, so unlike dispatchResponse a listener must not
            // add or remove listeners from onError.
            for (Listener l : listeners) {
                l.onError(error, details);
            }
        }
    }

    /**
     * Synchronized on the connection; settings are updated in processResponse before any listener
     * sees the response.
     */
    public synchronized void dispatchResponse(Request originalRequest, DeviceMessage response) {
        processResponse(originalRequest, response);

        synchronized (listeners) {
            // Over a copy, so a listener may remove itself here, as the settings files screen
            // does once its backup is saved.
            for (Listener l : new ArrayList<>(listeners)) {
                l.onResponse(response);
            }
        }
    }

    public synchronized void enqueueRequests(Request... requests) {
            synchronized (requestQueue) {
                // coalesce read requests
                ReadParameterValuesRequest coalesced = null;

                // Reads in one call merge into the first read by appending IDs, duplicates kept;
                // any other non-RSSI request flushes the merged read first to keep order. RSSI
                // neither flushes nor merges: Read A, RSSI, Read B, Write queue as RSSI, Read A+B,
                // Write.
                for (Request request : requests) {
                    if (request instanceof ReadParameterValuesRequest) {
                        if (coalesced == null) {
                            coalesced = (ReadParameterValuesRequest) request;
                        } else {
                            // coalesce the incoming request into the managed one by adding the requested parameter IDs to the current cumulative request
                            coalesced.parameterIds.addAll(((ReadParameterValuesRequest) request).parameterIds);
                        }
                    } else if (request instanceof ReadRemoteRssiRequest) {
                        // RSSI request: Check if we already have an RSSI request in the queue
                        boolean found = false;
                        for (Request enqueued : requestQueue) {
                            // Matches by name against queued requests only; a second RSSI in the
                            // same call finds the first, since enqueue already added it.
                            if (enqueued.getName() != null && enqueued.getName().equals(request.getName())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            enqueue(request);
                        }
                    } else {
                        if (coalesced != null) {
                            enqueue(coalesced);
                            coalesced = null;
                        }
                        enqueue(request);
                    }
                }

                // Flush the coalesced read request, if there is one
                if (coalesced != null) {
                    enqueue(coalesced);
                }
            }

            // Each call starts a fresh thread for processQueue once the queue lock is released.
            new Thread(this::processQueue).start();
    }

    public void clearSettings(CaseController settings) {
        // After this, responses only update the handshake.
        this.settings = null;
    }

    public final void processResponse(Request originalRequest, DeviceMessage message) {
        CaseController settings = this.getSettings();

        if (message instanceof LoginResponse) {
            handshake = (LoginResponse) message;
        }

        if (settings == null) {
            // No controller settings attached
            return;
        }

        if (message instanceof ParameterReadResponse) {
            ParameterReadResponse.Item[] items = ((ParameterReadResponse) message).items;

            for (ParameterReadResponse.Item item : items) {
                Long parameterId = item.parameterId;
                // Every ID in a read response is recorded in pendingChanges.
                settings.pendingChanges.add(parameterId);
            }
        }

        if (message instanceof ParameterListResponse) {
            // A ParameterListResponse must answer a ReadParameterValuesRequest; any other
            // originalRequest fails this cast.
            ReadParameterValuesRequest readVals = (ReadParameterValuesRequest) originalRequest;
            ParameterListResponse paramVals = (ParameterListResponse) message;

            // A count mismatch is only logged; whatever values arrived are still applied.
            if (readVals.parameterIds.size() != paramVals.values.size()) {
                Log.e(AnalyticsLogger.trimTag("Connection"), "Did not receive requested parameters.");
            }

            for (rpc.message.payload.ParameterValue val : paramVals.values) {
                settings.updateParameter(val);
            }
        }

        if (message instanceof ReadLogServiceMethodsResponse) {
            ReadLogServiceMethodsResponse response = (ReadLogServiceMethodsResponse) message;
            settings.setLogMethodIds(response.methodIds);
        }

        if (message instanceof ReadLogItemsResponse) {
            ReadLogItemsResponse response = (ReadLogItemsResponse) message;
            // ignore if more than 1 log
            if (response.count < 2) {
                settings.setLogItems(response.items);
            }
        }
    }
}
