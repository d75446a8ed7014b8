/*
 * Builds and parses the binary frames exchanged with a controller. The request constructor picks a
 * header service type and request code from the request's class, then encodes that request's
 * payload into a big-endian body. toBytes joins the 8-byte header and the body. The byte-array
 * constructor reads a 6- or 8-byte header, copies the rest into the body, and decodes it into a
 * DeviceMessage chosen by service type and request code, throwing when no pair matches. The
 * controller definition file supplies each parameter's storage type, which fixes value widths when
 * writing parameters, and it is passed on to some response parsers.
 */
package lowtier.message;

import android.util.Log;

import app.tracking.AnalyticsLogger;

import app.util.AppHelper;

import protocol.request.AcknowledgeMessageRequest;
import protocol.request.AuthorizationLoginRequest;
import protocol.request.ParameterListInfoRequest;
import protocol.request.ReadAlarmHistoryRequest;
import protocol.request.ReadDirectoryContentRequest;
import protocol.request.ReadEventHistoryRequest;
import protocol.request.ReadFileContentRequest;
import protocol.request.ReadInterfaceVersionsRequest;
import protocol.request.ReadLogDataRequest;
import protocol.request.ReadLogServicesRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.Request;
import protocol.request.TimeSynchronizationRequest;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

import protocol.response.DeviceMessage;
import protocol.response.FileDataResponse;
import protocol.response.GeneralErrorResponse;
import protocol.response.LogReadDataResponse;
import protocol.response.LoginResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ParameterReadResponse;
import protocol.response.ReadAlarmHistoryResponse;
import protocol.response.ReadEventHistoryResponse;
import protocol.response.ReadInterfaceVersionsResponse;
import protocol.response.ReadLogItemsResponse;
import protocol.response.ReadLogServiceMethodsResponse;
import protocol.response.TimeSynchronizationResponse;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An instance is either outgoing (built from a Request, content null) or incoming (parsed from
 * bytes, content set). All three fields are final and are set once, in one of the two
 * constructors.
 */
public class LowTierMessage {

    public final Header header;
    /**
     * Payload without the header. Decoders read it by absolute index, and toBytes copies its
     * backing array up to the limit, so its position is not relied on. It is null when a request
     * carries no payload.
     */
    public final ByteBuffer body;
    /**
     * Decoded response for incoming frames, and null for outgoing ones.
     */
    public final DeviceMessage content;

    /**
     * Both if-chains below must cover the same request classes. A null request matches no
     * instanceof test, so it ends in the first IllegalArgumentException.
     */
    public LowTierMessage(final int messageId, final Request request, final ControllerDefinitionFile controllerDefinitionFile) {
        // The messageId is stored in the header, and toBytes writes it there.
        if (request instanceof ReadInterfaceVersionsRequest)  { header = new Header(messageId, 1, 1); }
        else if (request instanceof TimeSynchronizationRequest)  { header = new Header(messageId, 1, 5); }
        else if (request instanceof ReadAlarmHistoryRequest)  { header = new Header(messageId, 2, 1); }
        else if (request instanceof ReadLogServicesRequest)  { header = new Header(messageId, 3, 1); }
        else if (request instanceof ParameterListInfoRequest)  { header = new Header(messageId, 3, 2); }
        else if (request instanceof ReadLogDataRequest)  { header = new Header(messageId, 3, 3); }
        else if (request instanceof ReadFileContentRequest)  { header = new Header(messageId, 5, 1); }
        else if (request instanceof ReadDirectoryContentRequest)  { header = new Header(messageId, 5, 4); }
        else if (request instanceof AcknowledgeMessageRequest)  { header = new Header(messageId, 5, 6); }
        else if (request instanceof ReadParameterValuesRequest)  { header = new Header(messageId, 6, 4); }
        else if (request instanceof WriteParameterValuesRequest)  { header = new Header(messageId, 6, 6); }
        else if (request instanceof AuthorizationLoginRequest)  { header = new Header(messageId, 7, 1); }
        else if (request instanceof ReadEventHistoryRequest) { header = new Header(messageId, 4, 1); }
        else {  throw new IllegalArgumentException("Unknown request type, when generating request header."); }

        // Each branch sizes its buffer to exactly the bytes it writes, so the limit equals the
        // bytes sent. The exceptions are the 64-byte name buffers, which are always sent whole.
        if (request instanceof ReadInterfaceVersionsRequest) {
            // There is no payload, so toBytes sends only the 8 header bytes.
            body = null;
        } else if (request instanceof TimeSynchronizationRequest) {
            TimeSynchronizationRequest timeSynchronizationRequest = (TimeSynchronizationRequest) request;
            // The 10 bytes are seconds (4), offset (1), fraction (4) and zone (1), written
            // relatively in that order.
            body = ByteBuffer.allocate(10).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint32(body, timeSynchronizationRequest.seconds);
            body.put((byte) timeSynchronizationRequest.offset);
            body.putInt((int) (timeSynchronizationRequest.fraction & 0xffff_ffff));
            body.put((byte) timeSynchronizationRequest.zone);
        } else if (request instanceof ReadParameterValuesRequest) {
            // Without a definition file the request is sent as a header only.
            if (controllerDefinitionFile == null) {
                body = null;
            } else {
                ReadParameterValuesRequest readParametersRequest = (ReadParameterValuesRequest) request;
                // The buffer holds a 2-byte count prefix plus 4 bytes per id, so three ids give 14
                // bytes.
                body = ByteBuffer.allocate(2 + 4 * readParametersRequest.parameterIds.size()).order(ByteOrder.BIG_ENDIAN);
                AppHelper.putUint16(body, readParametersRequest.parameterIds.size());
                for (final Long parameterId : readParametersRequest.parameterIds) {
                    AppHelper.putUint32(body, parameterId);

                    // The description lookup runs for every id, and any exception it raises
                    // propagates out of the constructor.
                    final ParameterDescription parameterDescription = controllerDefinitionFile.getParameterDescription(parameterId);
                    final StorageType storageType = parameterDescription.getStorageType();
                    final int valueSize = storageType.getByteSize();
                }

                // results are not used
                body.limit();
            }
        } else if (request instanceof AuthorizationLoginRequest) {
            AuthorizationLoginRequest authorizationLoginRequest = (AuthorizationLoginRequest) request;
            // The 25 bytes are a leading byte of 1, the access level in 4 bytes, the 3 characters
            // of the endpoint name, and then 17 zero bytes from the padding loop.
            body = ByteBuffer.allocate(25).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint8(body, 1);
            AppHelper.putUint32(body, authorizationLoginRequest.accessLevel);
            final String endpointName = "BLE";
            for (int i = 0; i < endpointName.length(); i += 1) {
                // Each character is written as a single byte.
                AppHelper.putUint8(body, endpointName.charAt(i));
            }
            // The loop pads up to the limit. allocate has already zero-filled the buffer, and the
            // loop also leaves the position at 25.
            while (body.remaining() > 0) {
                body.put((byte) 0);
            }
        } else if (request instanceof ReadLogServicesRequest) {
            body = null;
        } else if (request instanceof ParameterListInfoRequest) {
            ParameterListInfoRequest parameterListInfoRequest = (ParameterListInfoRequest) request;
            // The body is two 16-bit fields, list id then offset, 4 bytes in all.
            body = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint16(body, parameterListInfoRequest.listId);
            AppHelper.putUint16(body, parameterListInfoRequest.offset);
        } else if (request instanceof ReadLogDataRequest) {
            ReadLogDataRequest readLogDataRequest = (ReadLogDataRequest) request;
            // The layout is 19 bytes at fixed offsets: logId (2), parameterId (4), startTime (4),
            // endTime (4), itemCount (1), interval (4). Absolute puts leave the position at 0,
            // which does not matter here because toBytes copies by limit.
            body = ByteBuffer.allocate(19).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint16At(body, 0, readLogDataRequest.logId);
            AppHelper.putUint32At(body, 2, readLogDataRequest.parameterId);
            AppHelper.putUint32At(body, 6, readLogDataRequest.startTime);
            AppHelper.putUint32At(body, 10, readLogDataRequest.endTime);
            body.put(14, (byte) (readLogDataRequest.itemCount & 0xff));
            body.putInt(15, (int) (readLogDataRequest.interval & 0xffff_ffff));
        } else if (request instanceof WriteParameterValuesRequest) {
            if (controllerDefinitionFile == null) {
                body = null;
            } else {
                ParameterValue[] parameterValues = ((WriteParameterValuesRequest) request).parameters;

                // A first pass sizes the buffer: a 2-byte count, then per parameter a 4-byte id, a
                // 2-byte storage type value and the type's byte size. For example, one 4-byte type
                // and one 1-byte type give 2 + 10 + 7 = 19 bytes.
                int dataLength = 2;
                for (final ParameterValue parameterValue : parameterValues) {
                    dataLength += 4;
                    final ParameterDescription parameterDescription = controllerDefinitionFile.getParameterDescription(parameterValue.parameterId);
                    final StorageType storageType = parameterDescription.getStorageType();
                    dataLength += 2 + storageType.getByteSize();
                }
                body = ByteBuffer.allocate(dataLength).order(ByteOrder.BIG_ENDIAN);
                // From here all writes are absolute and tracked by position, so the buffer's own
                // position stays at 0.
                AppHelper.putUint16At(body, 0, parameterValues.length);

                int position = 2;
                for (final ParameterValue parameterValue : parameterValues) {
                    final ParameterDescription parameterDescription = controllerDefinitionFile.getParameterDescription(parameterValue.parameterId);
                    AppHelper.putUint32At(body, position, parameterValue.parameterId);
                    position += 4;

                    final StorageType storageType = parameterDescription.getStorageType();
                    // The storage type is sent as its getValue() number in 2 bytes. The switch
                    // below uses the ordinal instead to pick the encoding.
                    body.putShort(position, (short) storageType.getValue());
                    position += 2;

                    // Each case casts the value to one specific boxed type and throws
                    // ClassCastException on any other. Ordinals 0–2 are masked to unsigned 1, 2
                    // and 4 bytes, ordinals 3–7 are written as signed or IEEE values, and ordinals
                    // 11 and 12 as one byte. Ordinals with no case write nothing, yet position
                    // still advances, leaving zeros in that slot.
                    switch (parameterDescription.getStorageType().ordinal()) {
                        case 0: body.put(position, (byte) (0xff & ((Integer) parameterValue.value).intValue())); break;
                        case 1: body.putShort(position, (short) (0xffff & ((Integer) parameterValue.value).intValue())); break;
                        case 2: body.putInt(position, (int) (0xffff_ffffL & ((Long) parameterValue.value).longValue())); break;
                        case 3: body.putShort(position, ((Integer) parameterValue.value).shortValue()); break;
                        case 4: body.putInt(position, ((Integer) parameterValue.value).intValue()); break;
                        case 5: body.putLong(position, ((Long) parameterValue.value).longValue()); break;
                        case 6: body.putFloat(position, ((Float) parameterValue.value).floatValue()); break;
                        case 7: body.putDouble(position, ((Double) parameterValue.value).doubleValue()); break;
                        case 11:
                        case 12: body.put(position, ((Byte) parameterValue.value).byteValue()); break;
                        default: break;
                    }
                    // Advancing by the type's byte size keeps each next id at the offset the
                    // sizing pass allowed for.
                    position += parameterDescription.getStorageType().getByteSize();
                }
            }
        } else if (request instanceof ReadDirectoryContentRequest) {
            String path = ((ReadDirectoryContentRequest) request).path;
            // The buffer is a fixed 64 bytes with one byte per character, and the unused bytes
            // stay zero from allocate. toBytes sends all 64 bytes whatever the path length.
            body = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);
            for (int i = 0; i < path.length(); i += 1) {
                AppHelper.putUint8(body, path.charAt(i));
            }
        } else if (request instanceof ReadFileContentRequest) {
            String fileName = ((ReadFileContentRequest) request).fileName;
            // This uses the same fixed 64-byte, one-byte-per-character layout as the directory
            // request.
            body = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);
            for (int i = 0; i < fileName.length(); i += 1) {
                AppHelper.putUint8(body, fileName.charAt(i));
            }
        } else if (request instanceof AcknowledgeMessageRequest) {
            AcknowledgeMessageRequest acknowledgeMessageRequest = (AcknowledgeMessageRequest) request;
            body = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
            // The body is the 4-byte id of the message being acknowledged.
            AppHelper.putUint32(body, acknowledgeMessageRequest.messageId);
        } else if (request instanceof ReadAlarmHistoryRequest) {
            ReadAlarmHistoryRequest readAlarmHistoryRequest = (ReadAlarmHistoryRequest) request;
            // The 5 bytes are a 4-byte start id followed by a 1-byte maximum record count.
            body = ByteBuffer.allocate(5).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint32(body, readAlarmHistoryRequest.startId);
            AppHelper.putUint8(body, readAlarmHistoryRequest.maxRecords);
        } else if (request instanceof ReadEventHistoryRequest) {
            ReadEventHistoryRequest readEventHistoryRequest = (ReadEventHistoryRequest) request;
            // The body is the 4-byte start id only.
            body = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint32(body, readEventHistoryRequest.startId);
        } else {
            throw new IllegalArgumentException("Unknown request type, when generating request body for " + request.getName());
        }

        // Because 4 is subtracted from 512, a 508-byte body passes and a 509-byte body throws. A
        // null body skips the check.
        if (body != null && body.limit() > 512 - 4) {
            throw new IllegalArgumentException("Low Tier Message data area has a maximum size of 512 bytes but was " + body.limit() + " bytes");
        }

        content = null;
    }

    /**
     * Header.toBytes always yields 8 bytes. An acknowledge request with its 4-byte body therefore
     * serializes to 12 bytes, and a body-less request to 8.
     */
    public byte[] toBytes() {
        int bodyLength = 0;
        if (body != null) {
            bodyLength = body.limit();
        }
        byte[] data = new byte[header.toBytes().length + bodyLength];
        System.arraycopy(header.toBytes(), 0, data, 0, header.toBytes().length);
        if (body != null) {
            // The copy starts at index 0 of the backing array and runs up to the limit. This is
            // why branches that use absolute puts, which leave the position at 0, still send every
            // byte.
            System.arraycopy(body.array(), 0, data, header.toBytes().length, bodyLength);
        }
        return data;
    }

    /**
     * On success content holds a decoded response. Otherwise the constructor throws and no
     * instance results.
     */
    public LowTierMessage(final byte[] data, final ControllerDefinitionFile controllerDefinitionFile) throws IllegalArgumentException {
        // An empty array is rejected here. A non-empty array shorter than the header size fails
        // later, in the Header constructor's copy.
        if (data.length <= 0) {
            throw new IllegalArgumentException("Response is empty");
        }
        // Bit 0x4 of the first byte selects the 8-byte header with a 2-byte extended length. A
        // first byte of 4 gives headerSize 8, and a first byte of 1 gives 6.
        boolean extended = ((int) data[0] & 0x4) >= 0x1;
        int headerSize = 6;
        if (extended) {
            headerSize += 2;
        }
        header = new Header(headerSize, data);
        // Everything after the header becomes the body, so offsets in the cases below count from
        // the body, not from the frame.
        body = ByteBuffer.allocate(data.length - headerSize).order(ByteOrder.BIG_ENDIAN);
        // The put leaves the position at the end, so the decoders below read by absolute index or
        // hand the whole buffer to a response constructor.
        body.put(data, headerSize, body.limit());

        // Each matched service type and request pair assigns content and returns. Unmatched pairs
        // break out to the final throw. A type code outside 0–7 makes getServiceType return null,
        // and switching on null throws NullPointerException first.
        switch (header.getServiceType()) {
            case GENERAL: {
                switch (header.serviceRequest) {
                    case 1: {
                        // The error code is the first body byte, read as unsigned 0–255.
                        final GeneralErrorResponse generalErrorResponse = new GeneralErrorResponse((short) (0xFF & body.get(0)));
                        content = generalErrorResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case DEVICE: {
                switch (header.serviceRequest) {
                    case 1: {
                        // The layout is a count byte, then 3 bytes per version (service id 1,
                        // version 2), four 32-bit fields, 2 skipped bytes, framework flags,
                        // maximum transmit buffer size and 32 identification bytes. With a count
                        // of 2, the versions end at 7, the four fields end at 23, flags sit at 25,
                        // buffer size at 26 and identification at 27–58.
                        short versionCount = (short) (0xFF & body.get(0));
                        ReadInterfaceVersionsResponse.InterfaceVersion[] versions = new ReadInterfaceVersionsResponse.InterfaceVersion[versionCount];
                        int position = 1;
                        for (int i = 0; i < versionCount; i += 1) {
                            int serviceId = AppHelper.readUint8(body, position);
                            position += 1;
                            int serviceVersion = AppHelper.readUint16(body, position);
                            position += 2;
                            versions[i] = new ReadInterfaceVersionsResponse.InterfaceVersion(serviceId, serviceVersion);
                        }

                        final long deviceType = AppHelper.readUint32(body, position);
                        position += 4;
                        final long deviceVersion = AppHelper.readUint32(body, position);
                        position += 4;
                        final long deviceSubVersion = AppHelper.readUint32(body, position);
                        position += 4;
                        final long parameterModelVersion = AppHelper.readUint32(body, position);
                        position += 4;
                        // two bytes are skipped here
                        position += 2;
                        final int deviceFrameworkFlags = AppHelper.readUint8(body, position);
                        position += 1;
                        final int maxTransmitBufferSize = AppHelper.readUint8(body, position);
                        position += 1;
                        // Exactly 32 identification bytes are read whatever the body length. A
                        // body too short for them fails in the reads.
                        int[] deviceIdentification = new int[32];
                        for (int i = 0; i < 32; i += 1) {
                            deviceIdentification[i] = AppHelper.readUint8(body, position + i);
                        }

                        final ReadInterfaceVersionsResponse readInterfaceVersionsResponse = new ReadInterfaceVersionsResponse(
                                versionCount,
                                versions,
                                deviceType,
                                deviceVersion,
                                deviceSubVersion,
                                parameterModelVersion,
                                deviceFrameworkFlags,
                                maxTransmitBufferSize,
                                deviceIdentification
                        );
                        content = readInterfaceVersionsResponse;
                        return;
                    }
                    case 5: {
                        // The device status byte is widened to unsigned 0–255.
                        final int deviceStatus = 0xFF & body.get(0);
                        TimeSynchronizationResponse timeSynchronizationResponse = new TimeSynchronizationResponse((short) deviceStatus);
                        content = timeSynchronizationResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case ALARM: {
                switch (header.serviceRequest) {
                    case 1: {
                        final ReadAlarmHistoryResponse readAlarmHistoryResponse = new ReadAlarmHistoryResponse(body);
                        content = readAlarmHistoryResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case LOG: {
                switch (header.serviceRequest) {
                    case 1: {
                        // The body is a count byte followed by one id byte per item, so a count of
                        // 3 reads bytes 1 to 3.
                        final short itemCount = (short) (0xFF & body.get(0));
                        int[] itemIds = new int[itemCount];
                        for (int i = 0; i < itemCount; i += 1) {
                            itemIds[i] = AppHelper.readUint8(body, 1 + i);
                        }
                        final ReadLogServiceMethodsResponse readLogServiceMethodsResponse = new ReadLogServiceMethodsResponse(itemCount, itemIds);
                        content = readLogServiceMethodsResponse;
                        return;
                    }
                    case 2: {
                        // Log count and item count are separate bytes, and only the item count
                        // drives the loop.
                        final short logCount = (short) (0xFF & body.get(0));
                        final short itemCount = (short) (0xFF & body.get(1));
                        // Each item is 15 bytes after the 2-byte prefix: logId (2), parameterId (4),
                        // type (1), interval (4), total (4). Item 3 therefore starts at byte 2 +
                        // 45 = 47.
                        ReadLogItemsResponse.LogItem[] logItems = new ReadLogItemsResponse.LogItem[itemCount];
                        for (int i = 0; i < itemCount; i += 1) {
                            final int itemPosition = 2 + 15 * i;
                            final int logId = AppHelper.readUint16(body, itemPosition);
                            final long parameterId = AppHelper.readUint32(body, itemPosition + 2);
                            final int type = AppHelper.readUint8(body, itemPosition + 6);
                            final long interval = AppHelper.readUint32(body, itemPosition + 7);
                            final long total = AppHelper.readUint32(body, itemPosition + 11);
                            ReadLogItemsResponse.LogItem logItem = new ReadLogItemsResponse.LogItem(logId, parameterId, type, interval, total);
                            logItems[i] = logItem;
                        }
                        final ReadLogItemsResponse readLogItemsResponse = new ReadLogItemsResponse(logCount, logItems);
                        content = readLogItemsResponse;
                        return;
                    }
                    case 3: {
                        // The layout is log id (1 byte), storage type as a short at 1, item count
                        // as unsigned 16 bits at 3, then items from 5. Each item is a 4-byte
                        // timestamp, 1-byte quality and a value of the type's byte size. With a
                        // 4-byte type, 3 items occupy bytes 5 to 31.
                        final short logId = (short) (0xFF & body.get(0));
                        final StorageType storageType = StorageType.from(body.getShort(1));
                        // A null or UNKNOWN_PARAMETER type leaves the value width unknown, so it
                        // is logged and rejected with MessageException.
                        if (storageType == null || StorageType.UNKNOWN_PARAMETER.equals(storageType)) {
                            final String errorMessage = "Invalid message: LogData storageType=" + storageType;
                            Log.e(AnalyticsLogger.trimTag("LowTierMessage"), errorMessage);
                            throw new MessageException("Unknown storageType=" + storageType + " for logData");
                        }
                        // The mask makes the count unsigned, so bytes 0xFF 0xFF give 65535 rather
                        // than -1.
                        final int dataItemCount = (int) (body.getShort(3) & 0xffff);
                        LogReadDataResponse.LogDataItem[] logDataItems = new LogReadDataResponse.LogDataItem[dataItemCount];
                        int position = 5;
                        for (int i = 0; i < dataItemCount; i += 1) {
                            long timestamp = AppHelper.readUint32(body, position);
                            position += 4;
                            byte quality = body.get(position);
                            position += 1;
                            Number value;
                            // Ordinals 0–6 and 11–12 are boxed as Float, and 7 as Double. Ordinals
                            // 8–10 log a warning and fall through to default, giving null.
                            // Position still advances by the type's byte size, keeping later items
                            // aligned.
                            switch (storageType.ordinal()) {
                                case 0: value = Float.valueOf(AppHelper.readUint8(body, position)); break;
                                case 1: value = Float.valueOf(AppHelper.readUint16(body, position)); break;
                                case 2: value = Float.valueOf(AppHelper.readUint32(body, position)); break;
                                case 3: value = Float.valueOf(body.getShort(position)); break;
                                case 4: value = Float.valueOf(body.getInt(position)); break;
                                case 5: value = Float.valueOf(body.getLong(position)); break;
                                case 6: value = Float.valueOf(body.getFloat(position)); break;
                                case 7: value = Double.valueOf(body.getDouble(position)); break;
                                case 8:
                                case 9:
                                case 10:
                                    Log.w(AnalyticsLogger.trimTag("LowTierMessage"), "Log data is not expected to be String!");
                                default: value = null; break;
                                case 11: value = Float.valueOf(body.get(position)); break;
                                case 12: value = Float.valueOf(AppHelper.readUint8(body, position)); break;
                            }
                            position += storageType.getByteSize();
                            logDataItems[i] = new LogReadDataResponse.LogDataItem(timestamp, quality, value);
                        }
                        final LogReadDataResponse logReadDataResponse = new LogReadDataResponse(logId, storageType, logDataItems);
                        content = logReadDataResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case EVENT: {
                switch (header.serviceRequest) {
                    case 1: {
                        // Event parsing gets the definition file along with the body.
                        final ReadEventHistoryResponse readEventHistoryResponse = new ReadEventHistoryResponse(controllerDefinitionFile, body);
                        content = readEventHistoryResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case FILE: {
                switch (header.serviceRequest) {
                    case 5: {
                        // The whole body is handed to the file data parser.
                        final FileDataResponse fileDataResponse = new FileDataResponse(body);
                        content = fileDataResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case DATA: {
                switch (header.serviceRequest) {
                    case 4: {
                        // Request 4 is parsed as a parameter list with the definition file, and
                        // request 6 as a parameter read without it.
                        final ParameterListResponse parameterListResponse = new ParameterListResponse(controllerDefinitionFile, body);
                        content = parameterListResponse;
                        return;
                    }
                    case 6: {
                        final ParameterReadResponse parameterReadResponse = new ParameterReadResponse(body);
                        content = parameterReadResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            case AUTHORIZATION: {
                switch (header.serviceRequest) {
                    case 1: {
                        // Byte 0 is not read. The access level is byte 1, and the session level is
                        // unsigned 16 bits at bytes 2–3.
                        short accessLevel = (short) (0xFF & body.get(1));
                        int sessionLevel = body.getShort(2) & 0xffff;
                        LoginResponse authorizationLoginResponse = new LoginResponse(accessLevel, sessionLevel);
                        content = authorizationLoginResponse;
                        return;
                    }
                    default: break;
                }
                break;
            }
            default: break;
        }
        // This is reached for every pair no case handled, including known service types with other
        // request codes.
        throw new IllegalArgumentException("Unknown response! serviceType=" + header.getServiceType().name() + " serviceRequest=" + header.serviceRequest);
    }


    /**
     * Extending IllegalArgumentException lets callers that catch IllegalArgumentException also
     * catch this. Here it is thrown only for an unusable storage type in log data.
     */
    public static class MessageException extends IllegalArgumentException {
        public MessageException(String message) {
            super(message);
        }
    }

    /**
     * The code is compared with the header's service type byte in getServiceType. The numeric
     * types passed to Header in the request constructor match these codes, for example 6 for DATA.
     */
    public enum ServiceType {
        GENERAL(0x0),
        DEVICE(0x1),
        ALARM(0x2),
        LOG(0x3),
        EVENT(0x4),
        FILE(0x5),
        DATA(0x6),
        AUTHORIZATION(0x7);

        public final long code;

        ServiceType(final long code) {
            this.code = code;
        }
    }

    /**
     * The header layout is protocol (1), flags (1), messageId (2), service type (1), service request
     * (1) and an optional extended length (2).
     */
    public class Header {
        /**
         * These fields hold unsigned values widened to int: byte fields 0–255 and messageId
         * 0–65535.
         */
        public final int protocol;
        public final int flags;
        public final int messageId;
        public final int serviceTypeCode;
        public final int serviceRequest;
        /**
         * This is null only for a parsed 6-byte header. Outgoing headers set it to 0.
         */
        public final Integer extendedLength;

        /**
         * An outgoing header uses protocol 4 and fixed flags. Protocol 4 has bit 0x4 set, the bit
         * the parsing constructor reads from the first byte to choose an 8-byte header, which
         * matches the 8 bytes toBytes writes.
         */
        public Header(
                final int messageId,
                final int serviceTypeCode,
                final int serviceRequest
        ) {
            this.protocol = 4;
            this.flags = 0b0111_1101;
            this.messageId = messageId;
            this.serviceTypeCode = serviceTypeCode;
            this.serviceRequest = serviceRequest;
            this.extendedLength = 0x0;
        }

        public Header(
                final int headerSize,
                final byte[] data
        ) {
            // Only headerSize bytes are copied. Data shorter than headerSize makes this put throw
            // IndexOutOfBoundsException.
            ByteBuffer buffer = ByteBuffer.allocate(headerSize).order(ByteOrder.BIG_ENDIAN);
            buffer.put(data, 0, headerSize);

            this.protocol = (short) (0xff & buffer.get(0));
            this.flags = (short) (0xff & buffer.get(1));
            // The mask makes the id unsigned, so bytes 0xFF 0xFF give 65535.
            this.messageId = buffer.getShort(2) & 0xffff;
            this.serviceTypeCode = (short) (0xff & buffer.get(4));
            this.serviceRequest = (short) (0xff & buffer.get(5));
            // Only an 8-byte header carries the extended length, so a 6-byte header leaves
            // extendedLength null.
            if (headerSize > 6) {
                this.extendedLength = buffer.getShort(6) & 0xffff;
            } else {
                this.extendedLength = null;
            }
        }

        /**
         * Always 8 bytes are written, the extended length included, however the header was built.
         */
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            AppHelper.putUint8(buffer, this.protocol);
            AppHelper.putUint8(buffer, this.flags);
            AppHelper.putUint16(buffer, this.messageId);
            AppHelper.putUint8(buffer, this.serviceTypeCode);
            AppHelper.putUint8(buffer, this.serviceRequest);
            AppHelper.putUint16(buffer, this.extendedLength);
            return buffer.array();
        }

        /**
         * This is a linear scan over the eight constants, returning null when no code matches, for
         * example code 9.
         */
        public ServiceType getServiceType() {
            ServiceType serviceType = null;
            for (final ServiceType s : ServiceType.values()) {
                if (s.code == serviceTypeCode) {
                    serviceType = s;
                    break;
                }
            }
            return serviceType;
        }
    }

}
