/*
 * Device timestamp of unsigned 32-bit seconds plus a signed offset in quarter hours, read from
 * five bytes or given directly.
 */
package rpc.message.payload;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.TimeZone;

public class EventTime implements Serializable {
    public final long seconds;
    public final int quarterHoursOffset;

    public EventTime(long seconds, int quarterHoursOffset) {
        this.seconds = seconds;
        this.quarterHoursOffset = quarterHoursOffset;
    }

    // Returns unix timestamp
    public long getTime() {
        // Adds the quarter-hour offset and subtracts the default zone's offset at that instant,
        // e.g. seconds 3600 with offset 4 in a zone one hour ahead gives 3600 + 3600 - 3600 =
        // 3600.
        TimeZone defaultTimeZone = TimeZone.getDefault();
        int offsetMs = defaultTimeZone.getOffset(seconds * 1000);
        return this.seconds + this.quarterHoursOffset * 15 * 60 - (offsetMs / 1000);
    }

    public long getSeconds() {
        return seconds;
    }

    public EventTime(ByteBuffer buffer, int index) {
        seconds = buffer.getInt(index) & 0xffffffffL;
        // The offset byte is signed, so it can move the time back as well as forward.
        quarterHoursOffset = buffer.get(index + Integer.BYTES);
    }
}
