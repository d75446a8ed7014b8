/*
 * Holds one alarm-history record, built either from decoded values or by parsing a device buffer
 * at absolute indexes. The parsing constructor reads a fixed header, skips a zero-terminated name,
 * then reads a one-byte count and that many alarm entries. Each entry is an id, a two-byte
 * StorageType code and a value whose width depends on that type. A moving position links these
 * variable-length parts, so each case must advance it by exactly the bytes it consumed.
 */
package protocol.response;

import android.util.Log;

import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.communication.cdf.StorageType;

import rpc.message.payload.EventTime;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ReadAlarmHistoryResponse implements DeviceMessage, Serializable {

    public final long alarmId;
    public long uniqueId;
    public int state;
    public EventTime startTime;
    public EventTime endTime;
    public int flags;
    public int count;
    public Alarm[] alarms;

    public ReadAlarmHistoryResponse(long alarmId, long uniqueId, int state, EventTime startTime, EventTime endTime, int flags, long applicationId, String instance, int count, Alarm[] alarms) {
        this.alarmId = alarmId;
        this.uniqueId = uniqueId;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.flags = flags;
        this.count = count;
        this.alarms = alarms;
    }

    /**
     * Only state 1 counts as active; a buffer holding just the id leaves state at 0.
     */
    public boolean isActive() {
        return state == 1;
    }

    /**
     * Layout: id(4) uniqueId(4) state(1) start(5) end(5) flags(2) appId(4), then an ASCII name
     * ending in zero, count(1), and the alarms.
     */
    public ReadAlarmHistoryResponse(ByteBuffer bb) {
        // Masking keeps the id unsigned: an int read of -1 becomes 4294967295.
        this.alarmId = bb.getInt(0) & 0xffffffffL;
        // A four-byte buffer carries only the id; the other fields keep their defaults, with
        // alarms left null.
        if (bb.limit() == 4) return;
        this.uniqueId = bb.getInt(4) & 0xffffffffL;
        this.state = bb.get(8) & 0xff;
        this.startTime = new EventTime(bb, 9);
        // Each EventTime spans five bytes, so the end time starts at 9 + 5 = 14 and flags at 19.
        this.endTime = new EventTime(bb, 14);
        // getShort sign-extends, so a flags value with the top bit set comes out negative.
        this.flags = bb.getShort(19);
        final int applicationId = bb.getInt(21);
        int position = 25;  // pointer moving forward from here on
        // Finds the name's zero terminator; with no zero before the limit, bb.get throws
        // IndexOutOfBoundsException.
        while (bb.get(position) != 0) {
            position++;
        }
        // Indexes into bb.array() assume the backing array begins at the buffer's first byte; a
        // direct or read-only buffer makes array() throw.
        final byte[] arr = Arrays.copyOfRange(bb.array(), 25, position);
        try {
            new String(arr, "ASCII");
        } catch (UnsupportedEncodingException e) {
            Log.e(AnalyticsLogger.trimTag("ReadAlarmHistoryResponse"), e.getMessage());
        }
        // Steps over the terminator to reach the one-byte count.
        position++;
        // Unsigned count from 0 to 255; 0 yields an empty alarms array.
        this.count = bb.get(position) & 0xff;
        position++;
        this.alarms = new Alarm[this.count];
        for (int i = 0; i < this.count; i++) {
            final long alarmId = bb.getInt(position) & 0xffffffffL;
            position += 4;
            final short storageTypeValue = bb.getShort(position);
            // An unmapped code stops parsing with an exception instead of guessing the value
            // width.
            final StorageType storageType = StorageType.from(storageTypeValue);
            if (storageType == null) {
                throw new IllegalArgumentException("Unknown storage type: " + storageTypeValue);
            }
            position += 2;
            Object value = null;
            // Unsigned types widen into a larger Java type, so UINT8 0xff gives Integer 255 and
            // UINT32 0xffffffff gives Long 4294967295, while signed types keep their sign.
            switch (storageType) {
                case UINT8:
                    value = bb.get(position) & 0xff;
                    position += storageType.getByteSize();
                    break;
                case UINT16:
                    value = bb.getShort(position) & 0xffff;
                    position += storageType.getByteSize();
                    break;
                case UINT32:
                    value = bb.getInt(position) & 0xffffffffL;
                    position += storageType.getByteSize();
                    break;
                case INT16:
                    value = (int) bb.getShort(position);
                    position += storageType.getByteSize();
                    break;
                case INT32:
                    value = bb.getInt(position);
                    position += storageType.getByteSize();
                    break;
                case INT64:
                    value = bb.getLong(position);
                    position += storageType.getByteSize();
                    break;
                case REAL32:
                    value = bb.getFloat(position);
                    position += storageType.getByteSize();
                    break;
                case REAL64:
                    value = bb.getDouble(position);
                    position += storageType.getByteSize();
                    break;
                case STRING20:
                case STRING32:
                case STRING64:
                {
                    // Text ends at the first zero byte, so its width varies: bytes 'A','B',0 give
                    // "AB" and advance position by 3.
                    int endIndex = position;
                    while (bb.get(endIndex) != 0) {
                        endIndex++;
                    }
                    final byte[] enumArr = Arrays.copyOfRange(bb.array(), position, endIndex);
                    try {
                        value = new String(enumArr, "ASCII");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(AnalyticsLogger.trimTag("ReadAlarmHistoryResponse"), e.getMessage());
                    }
                    // Steps past the text and its zero terminator.
                    position += enumArr.length + 1;
                    break;
                }
                case INT8:
                    // INT8 stays a signed Byte, unlike BOOL below, which is masked to 0..255.
                    value = bb.get(position);
                    position += storageType.getByteSize();
                    break;
                case BOOL:
                    value = bb.get(position) & 0xff;
                    position += storageType.getByteSize();
                    break;
                // UNKNOWN_PARAMETER is rejected along with any type not listed above.
                case UNKNOWN_PARAMETER:
                default:
                    throw new IllegalArgumentException("Unknown storage type");
            }
            this.alarms[i] = new Alarm(alarmId, storageType, value);
        }





    }
    @Override
    public String getName() {
        return "ReadAlarmHistoryResponse";
    }

    /**
     * One decoded alarm entry: its id and the value boxed by the parser.
     */
    public static class Alarm implements Serializable {

        public final long id;
        public final Object value;

        public Alarm(long id, StorageType storageType, Object value) {
            this.id = id;
            this.value = value;
        }
    }
}
