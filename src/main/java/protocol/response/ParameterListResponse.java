/*
 * Decodes a parameter-values reply into a list of ParameterValue records. The buffer holds a
 * 16-bit count, then for each parameter a 32-bit id, a 16-bit storage type, one flags byte and the
 * value. With a definition file, the value's type and size come from that file's description of
 * the id, and both raw bytes and the decoded value are kept. Without one, the received type is
 * used only to step over the value. An unknown-parameter storage type aborts parsing with a
 * MessageException.
 */
package protocol.response;

import android.util.Log;

import lowtier.message.LowTierMessage;
import rpc.message.payload.ParameterValue;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParameterListResponse implements DeviceMessage {
    public final List<ParameterValue> values;

    public ParameterListResponse(ControllerDefinitionFile aCdf, ByteBuffer buffer) throws IllegalArgumentException {
        // All reads use absolute offsets, so the buffer's position never moves and its byte order
        // governs every multi-byte field; the count is unsigned, up to 65535.
        int parameterCount = buffer.getShort(0) & 0xffff;
        List<ParameterValue> valueList = new ArrayList<>();

        int i = 2;
        for (int j = 0; j < parameterCount; j++) {
            // Ids are widened to unsigned, so a raw int of -2 becomes 4294967294.
            long parameterId = buffer.getInt(i) & 0xffffffffL;
            i += Integer.BYTES;
            short storageTypeId = buffer.getShort(i);
            if (storageTypeId == StorageType.UNKNOWN_PARAMETER.getValue()) {
                String errorMessage = "Invalid message: ParameterId=" + parameterId + " receivedStorageType=" + storageTypeId;
                Log.e(AnalyticsLogger.trimTag("ReadParameterValuesResponse"), errorMessage);
                throw new LowTierMessage.MessageException("RPC Error on: " + parameterId);
            }
            i += Short.BYTES;
            byte flags = buffer.get(i);
            i++;
            Object value = null;
            byte[] data = new byte[0];

            // Without a CDF, data stays empty, value stays null and i is moved past the value by
            // the received storage type.
            if (aCdf != null) {
                ParameterDescription desc = aCdf.getParameterDescription(parameterId);
                // A type mismatch is only logged; decoding still follows the definition file's
                // type, so the offset advances by its size, not the received one.
                if (desc.getStorageType().getValue() != storageTypeId) {
                    String errorMessage = new StringBuilder("CDF inconsistency. parameter=").append(desc.getUniqueID())
                            .append(" receivedStorageType=").append(storageTypeId)
                            .append(" cdfStorageType=").append(desc.getStorageType().getValue()).toString();
                    Log.e(AnalyticsLogger.trimTag("ReadParameterValuesResponse"), errorMessage);
                }
                int length = desc.getStorageType().getByteSize();
                int next = i + length;
                // data holds the definition file's byte size from the backing array starting at i,
                // taken before the string case moves next.
                data = Arrays.copyOfRange(buffer.array(), i, next);

                // cases follow the declaration order of StorageType
                switch (desc.getStorageType().ordinal()) {
                    case 0:
                        // Unsigned types are widened, 8-bit to 0..255 and 16-bit to 0..65535 as
                        // int, 32-bit to long; signed types keep their sign.
                        value = (int) (short) (buffer.get(i) & 0xff);
                        break;
                    case 1:
                        value = buffer.getShort(i) & 0xffff;
                        break;
                    case 2:
                        value = buffer.getInt(i) & 0xffffffffL;
                        break;
                    case 3:
                        value = (int) buffer.getShort(i);
                        break;
                    case 4:
                        value = buffer.getInt(i);
                        break;
                    case 5:
                        value = buffer.getLong(i);
                        break;
                    case 6:
                        value = buffer.getFloat(i);
                        break;
                    case 7:
                        value = buffer.getDouble(i);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        // String types are read up to the first zero byte and decoded as ASCII,
                        // and the offset moves just past that zero, e.g. "AB" then zero at i=10
                        // gives value "AB" and next=13 whatever the declared size; without a zero,
                        // get throws at the buffer limit.
                        int endIdx = i;
                        while (buffer.get(endIdx) != 0) endIdx++;
                        byte[] array = Arrays.copyOfRange(buffer.array(), i, endIdx);
                        try {
                            value = new String(array, "ASCII");
                        } catch (UnsupportedEncodingException e) {
                            // An unsupported charset is only logged, leaving value null.
                            String errorMessage = e.getMessage();
                            Log.e(AnalyticsLogger.trimTag("ReadParameterValuesResponse"), errorMessage);
                        }
                        next = endIdx + 1;
                        break;
                    case 11:
                        value = buffer.get(i);
                        break;
                    case 12:
                        value = (int) (short) (buffer.get(i) & 0xff);
                        break;
                    default:
                        // Any other ordinal aborts parsing with IllegalArgumentException.
                        throw new IllegalArgumentException("RPC Error on: " + parameterId);
                }
                i = next;
            } else {
                // STRING20, STRING32 and STRING64 are scanned through their zero terminator; every
                // other received type advances by its byte size.
                StorageType received = StorageType.from(storageTypeId);
                if (received == StorageType.STRING20 || received == StorageType.STRING32 || received == StorageType.STRING64) {
                    while (buffer.get(i) != 0) i++;
                    i++;
                } else {
                    i += received.getByteSize();
                }
            }

            // The record keeps the received storage type even when the definition file disagrees,
            // while value and data follow the file's type.
            valueList.add(new ParameterValue(parameterId, StorageType.from(storageTypeId), flags, data, value));
        }
        values = valueList;
    }

    public ParameterListResponse(List<ParameterValue> parameterValues) {

        // The given list is stored as the values field directly.
        this.values = parameterValues;
    }

    @Override
    public String getName() {
        return "ReadParameterValuesResponse";
    }
}
