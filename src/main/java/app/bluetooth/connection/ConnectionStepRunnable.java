/*
 * Advances the BLE connect sequence by one step for each incoming DeviceMessage, using
 * manager.state as the shared position and changing it before enqueuing the next request on
 * manager.protocolSession. After login it reads the interface versions and rejects the device
 * unless its last major-1 entry has minor version 100 or higher. It then builds a controller
 * definition file from those versions. If that yields null, it lists the device directory,
 * downloads device.cdf chunk by chunk with acknowledgements, and checks the file's size and
 * SHA-256. With a definition file it creates the CaseController and loads parameters; once the
 * needed values are present it notifies listeners that the session is ready and marks the state
 * CONNECTED.
 */
package app.bluetooth.connection;

import android.util.Log;

import app.util.AppHelper;

import app.analytics.LogCategory;
import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.ParameterId;
import app.tracking.AnalyticsLogger;

import protocol.request.AcknowledgeMessageRequest;
import protocol.request.ReadDirectoryContentRequest;
import protocol.request.ReadFileContentRequest;
import protocol.request.ReadInterfaceVersionsRequest;
import protocol.response.DeviceMessage;
import protocol.response.FileDataResponse;
import protocol.response.LoginResponse;
import protocol.response.ReadInterfaceVersionsResponse;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.utils.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handle next step in the connection process.
 * In general requests are sent as they are ready.
 * Responses are used to send the next message.
 */
public final class ConnectionStepRunnable implements Runnable
{
    /**
     * Shared state read and changed by every step, including state, fileChunks, cdfFileInfo,
     * interfaceVersions and protocolSession.
     */
    public final BleConnectionManager manager;
    /**
     * Message that triggered this step; LOGIN ignores it, and the other steps act only on their
     * expected response type.
     */
    public final DeviceMessage message;

    @Override
    public void run()
    {
        switch (manager.state) {
            // Any message in LOGIN moves the sequence on; interfaceVersions is reset so no value
            // from an earlier attempt remains while the new request is pending.
            case LOGIN: {
                manager.state = BleConnectionManager.ConnectionState.READ_INTERFACE;
                manager.interfaceVersions = null;
                manager.protocolSession.enqueueRequests(new ReadInterfaceVersionsRequest());
                break;
            }
            case READ_INTERFACE: {
                // A message of any other type leaves the state unchanged, so the step keeps
                // waiting for the versions response.
                if (!(message instanceof ReadInterfaceVersionsResponse)) {
                    break;
                }
                ReadInterfaceVersionsResponse readInterfaceVersionsResponse = (ReadInterfaceVersionsResponse) message;
                manager.interfaceVersions = readInterfaceVersionsResponse;
                boolean enabled = false;
                // Only major version 1 counts, and a later major-1 entry overrides an earlier one.
                // Example: [1.120, 2.5] enables, [1.99] does not, and [1.120, 1.50] does not
                // because the last major-1 entry wins; with no major-1 entry, enabled stays false.
                for (ReadInterfaceVersionsResponse.InterfaceVersion interfaceVersion : readInterfaceVersionsResponse.versions) {
                    if (interfaceVersion.majorVersion == 1) {
                        enabled = interfaceVersion.minorVersion >= 100;
                    }
                }
                if (!enabled) {
                    // Not supported
                    for (ConnectionHost.Callback callback : manager.listeners) {
                        callback.onError(
                                Connection.ConnectionError.INVALID_LTM_INTERFACE_VERSION,
                                manager.connectingDevice,
                                null
                        );
                    }
                    manager.cancelConnect();
                    AnalyticsLogger.logEvent(
                            LogCategory.BLE,
                            "Connect Failed",
                            "Unsupported"
                    );
                    return;
                }
                ControllerDefinitionFile cdf;
                try {
                    // A null result sends the flow to the directory listing below. An
                    // IllegalArgumentException reports INVALID_CDF with its message, while an
                    // UnsupportedClassVersionError reports INVALID_CDF without one and is logged
                    // as unsupported; both cancel the connection.
                    cdf = ControllerDefinitionFile.from(manager.interfaceVersions);
                } catch (IllegalArgumentException | UnsupportedClassVersionError e) {
                    if (e instanceof IllegalArgumentException) {
                        AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Invalid CDF");
                        for (ConnectionHost.Callback callback : manager.listeners) {
                            callback.onError(
                                    Connection.ConnectionError.INVALID_CDF,
                                    manager.connectingDevice,
                                    e.getMessage()
                            );
                        }
                    } else {
                        AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Unsupported");
                        for (ConnectionHost.Callback callback : manager.listeners) {
                            callback.onError(
                                    Connection.ConnectionError.INVALID_CDF,
                                    manager.connectingDevice,
                                    null
                            );
                        }
                    }
                    manager.cancelConnect();
                    return;
                }
                if (manager.protocolSession != null) {
                    if (cdf != null) {
                        // The CaseController is stored on the session before parameters load, so
                        // later READ_PARAMS steps read values from it; the access level from the
                        // login handshake is applied when one is kept.
                        CaseController settings = manager.protocolSession.settings = new CaseController(
                                manager.connectingDevice,
                                manager.loginCode,
                                cdf,
                                AppHelper.getLanguageSetting(App.instance)
                        );
                        LoginResponse handshake = manager.protocolSession.handshake;
                        if (handshake != null) {
                            settings.setAccessLevel(handshake.accessLevel);
                        }
                        // The state changes before loadParameters so that the responses it
                        // triggers are handled as READ_PARAMS.
                        manager.state = BleConnectionManager.ConnectionState.READ_PARAMS;
                        manager.loadParameters(
                                manager.protocolSession,
                                cdf
                        );
                    } else {
                        manager.state = BleConnectionManager.ConnectionState.READ_DIRECTORY_CONTENT;
                        // With no definition file, the device's file list is requested with an
                        // empty path; its chunks arrive as FileDataResponse messages in
                        // READ_DIRECTORY_CONTENT.
                        manager.protocolSession.enqueueRequests(new ReadDirectoryContentRequest(""));
                    }
                }
                break;
            }
            case READ_PARAMS: {
                // Runs on each message in this state and returns early until enough values are
                // present; settings must already have been set by the step that entered
                // READ_PARAMS.
                CaseController settings = manager.protocolSession.settings;
                // Wait until every visibility parameter has been read
                for (Long param : settings.definitionFile.getVisibilityParameters()) {
                    if (settings.getParameterValue(param) == null) {
                        return;
                    }
                }
                // Waits only while both the current time and daylight saving values are null.
                // Example: the time has been read and daylight saving is still null, so the step
                // proceeds.
                if (settings.getParameterValue(ParameterId.CURRENT_TIME.registerCode) == null && settings.getParameterValue(ParameterId.DAYLIGHT_SAVING.registerCode) == null) {
                    return;
                }
                // A new analytics session starts here and its id is stored on protocolSession
                // before listeners are told the session is ready.
                manager.protocolSession.analyticsSessionId = AnalyticsLogger.getInstance().startSession(LogCategory.BLE);
                for (ConnectionHost.Callback callback : manager.listeners) {
                    callback.onSessionReady(manager.protocolSession, manager.connectingDevice);
                }
                int deviceVersion = settings.definitionFile.getSWVersion();
                String deviceType = settings.definitionFile.getName();
                //Log the type, pin status, and version of the device being connected to
                AnalyticsLogger.logEvent(
                        LogCategory.BLE,
                        "Connect " + (manager.loginCode == null ? "NOPIN" : "PIN"),
                        deviceType + ", " + deviceVersion
                );
                // CONNECTED has no case below, so later messages make this runnable do nothing.
                manager.state = BleConnectionManager.ConnectionState.CONNECTED;
                break;
            }
            case READ_DIRECTORY_CONTENT: {
                if (!(message instanceof FileDataResponse)) {
                    break;
                }
                FileDataResponse singleFileDataResponse = (FileDataResponse) message;
                // Chunk number 1 starts a new transfer and discards earlier chunks; the rest are
                // appended in arrival order.
                if (singleFileDataResponse.chunkNumber == 1L) {
                    manager.fileChunks.clear();
                }
                manager.fileChunks.add(singleFileDataResponse);
                if (singleFileDataResponse.last) {
                    // On the last chunk, all data is joined into one big-endian buffer sized by
                    // the sum of each chunk's limit.
                    int length = 0;
                    for (FileDataResponse fileDataResponse : manager.fileChunks) {
                        length += fileDataResponse.data.limit();
                    }
                    ByteBuffer fileBuffer = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
                    for (FileDataResponse fileDataResponse : manager.fileChunks) {
                        fileBuffer.put(fileDataResponse.data.array());
                    }
                    // Handle response: each entry is a zero terminated name, type, size and SHA-256
                    ArrayList<FileDataResponse.FileDataInfo> fileDataInfos = new ArrayList<>();
                    // Offsets advance entry by entry through the joined buffer. Example: a 10-byte
                    // name device.cdf puts its zero at offset 10, the type at 11, the size at
                    // 12-15 and the hash at 16-47, and the next entry starts at 48.
                    int offset = 0;
                    while (offset < fileBuffer.limit()) {
                        int nameLengthFromCurrentOffset = 0;
                        // If no zero byte appears within 64 bytes, the name length stays 0, which
                        // gives an empty name and moves offset just one byte on.
                        for (int i = offset; i < offset + 64 && i < fileBuffer.limit(); i++) {
                            if (fileBuffer.get(i) == 0) {
                                nameLengthFromCurrentOffset = i - offset;
                                break;
                            }
                        }
                        // Name bytes are decoded with the platform default charset.
                        String name = new String(
                                Arrays.copyOfRange(
                                        fileBuffer.array(),
                                        offset,
                                        offset + nameLengthFromCurrentOffset
                                )
                        );
                        offset += nameLengthFromCurrentOffset + 1;
                        short fileType = (short) (fileBuffer.get(offset) & 0xFF);
                        // Masking reads the 4 bytes as an unsigned value, so sizes above 2^31-1
                        // stay positive.
                        long size = fileBuffer.getInt(offset + 1) & 0xFFFFFFFFL;
                        offset += 5; // Move beyond type and size
                        byte[] sha256bytes = Arrays.copyOfRange(
                                fileBuffer.array(),
                                offset,
                                offset + 32
                        );
                        FileDataResponse.FileDataInfo fileDataInfo = new FileDataResponse.FileDataInfo(
                                name,
                                fileType,
                                size,
                                sha256bytes
                        );
                        fileDataInfos.add(fileDataInfo);
                        offset += 32;
                    }
                    // Names are compared with device.cdf case-insensitively. The first match is
                    // recorded, moves the state to DOWNLOAD_CDF, resets listeners' progress to 0
                    // and requests the file's content; with no match nothing is requested.
                    for (FileDataResponse.FileDataInfo fileDataInfo : fileDataInfos) {
                        if (fileDataInfo.fileName.toLowerCase().equals("device.cdf")) {
                            manager.cdfFileInfo = fileDataInfo;
                            manager.state = BleConnectionManager.ConnectionState.DOWNLOAD_CDF;
                            for (ConnectionHost.Callback callback : manager.listeners) {
                                callback.onDownloadProgress(0);
                            }
                            // Request the CDF content
                            manager.protocolSession.enqueueRequests(new ReadFileContentRequest(
                                    fileDataInfo.fileName
                            ));
                            break;
                        }
                    }
                } else {
                    // Acknowledge file data
                    manager.protocolSession.enqueueRequests(
                            new AcknowledgeMessageRequest(singleFileDataResponse.chunkNumber)
                    );
                }
                break;
            }
            case DOWNLOAD_CDF: {
                if (!(message instanceof FileDataResponse)) {
                    break;
                }
                FileDataResponse fileDataResponse = (FileDataResponse) message;
                // As in the listing, chunk number 1 resets the collected chunks.
                if (fileDataResponse.chunkNumber == 1L) {
                    manager.fileChunks.clear();
                }
                manager.fileChunks.add(fileDataResponse);
                // Update progress
                long bytesDownloaded = 0;
                for (FileDataResponse singleResponse : manager.fileChunks) {
                    bytesDownloaded += singleResponse.data.limit();
                }
                // Progress is the bytes received so far divided by the size from the directory
                // entry; for example, 512 of 2048 bytes reports 0.25.
                double progress = (double) (bytesDownloaded) /
                        manager.cdfFileInfo.size;
                for (ConnectionHost.Callback callback : manager.listeners) {
                    callback.onDownloadProgress(progress);
                }
                if (fileDataResponse.last) {
                    // A total that differs from the announced size, or a size too large for an int
                    // buffer, fails with INVALID_CDF before any buffer is allocated; this also
                    // makes the int cast below exact.
                    if (bytesDownloaded != manager.cdfFileInfo.size
                            || manager.cdfFileInfo.size > Integer.MAX_VALUE) {
                        AnalyticsLogger.logEvent(LogCategory.CDF, "Transfer from Controller fail", null);
                        manager.onError(Connection.ConnectionError.INVALID_CDF, null);
                        break;
                    }
                    // Make files byte buffer
                    ByteBuffer fileBuffer = ByteBuffer.allocate(
                            (int) manager.cdfFileInfo.size
                    ).order(ByteOrder.BIG_ENDIAN);
                    for (FileDataResponse dataResponse : manager.fileChunks) {
                        fileBuffer.put(dataResponse.data.array());
                    }
                    // Save file
                    ControllerDefinitionFile cdf = null;
                    try {
                        // The SHA-256 of the whole file is checked against the hash from the
                        // directory entry, and save runs only if verifyHash returns normally.
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        digest.update(fileBuffer.array());
                        byte[] digestResult = digest.digest();
                        BleConnectionManager.verifyHash(
                                manager.cdfFileInfo.sha256,
                                digestResult
                        );
                        cdf = ControllerDefinitionFile.save(
                                manager.interfaceVersions,
                                fileBuffer.array()
                        );
                    } catch (IllegalArgumentException | SecurityException | UnsupportedClassVersionError e) {
                        // A SecurityException is logged as a transfer failure, an
                        // IllegalArgumentException as an invalid CDF and an
                        // UnsupportedClassVersionError as unsupported. Listeners get the exception
                        // message only for IllegalArgumentException, and the connection is
                        // cancelled in every case.
                        if (e instanceof SecurityException) {
                            AnalyticsLogger.logEvent(LogCategory.CDF, "Transfer from Controller fail", null);
                        } else {
                            if (e instanceof IllegalArgumentException) {
                                AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Invalid CDF");
                            } else {
                                AnalyticsLogger.logEvent(LogCategory.BLE, "Connect Failed", "Unsupported");
                            }
                        }
                        for (ConnectionHost.Callback callback : manager.listeners) {
                            if (e instanceof IllegalArgumentException) {
                                callback.onError(
                                        Connection.ConnectionError.INVALID_CDF,
                                        manager.connectingDevice,
                                        e.getMessage()
                                );
                            } else {
                                callback.onError(
                                        Connection.ConnectionError.INVALID_CDF,
                                        manager.connectingDevice,
                                        null
                                );
                            }
                        }
                        manager.cancelConnect();
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        // SHA-256 is a required algorithm on the Java platform, so this path only
                        // logs; cdf stays null and the branch below reports INVALID_CDF.
                        String tag = "BLEConnectionManager";
                        String msg = "BLEConnectionManager threw NoSuchAlgorithmException for SHA-256. This should never happen!\n" + e;
                        Log.e(AnalyticsLogger.trimTag(tag), msg);
                        e.printStackTrace();
                    }
                    if (cdf != null) {
                        // Same CaseController setup as in READ_INTERFACE, now built from the
                        // downloaded file, with the success logged before parameters start
                        // loading.
                        CaseController settings = manager.protocolSession.settings = new CaseController(
                                manager.connectingDevice,
                                manager.loginCode,
                                cdf,
                                AppHelper.getLanguageSetting(App.instance)
                        );
                        LoginResponse handshake = manager.protocolSession.handshake;
                        if (handshake != null) {
                            settings.setAccessLevel(handshake.accessLevel);
                        }
                        manager.state = BleConnectionManager.ConnectionState.READ_PARAMS;
                        AnalyticsLogger.logEvent(LogCategory.CDF, "Transfer from Controller success", null);
                        manager.loadParameters(
                                manager.protocolSession,
                                cdf
                        );
                    } else {
                        AnalyticsLogger.logEvent(LogCategory.CDF, "Transfer from Controller fail", null);
                        manager.onError(Connection.ConnectionError.INVALID_CDF, null);
                    }
                } else {
                    // Request next data chunk
                    manager.protocolSession.enqueueRequests(new AcknowledgeMessageRequest(
                            fileDataResponse.chunkNumber
                    ));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only stores the manager and the triggering message; all work happens in run.
     */
    public ConnectionStepRunnable(BleConnectionManager manager, DeviceMessage message) {
        this.manager = manager;
        this.message = message;
    }
}
