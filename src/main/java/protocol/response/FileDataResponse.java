package protocol.response;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The first four bytes carry a big-endian chunk number with a last-chunk flag; the rest is the payload.
 */
public class FileDataResponse implements DeviceMessage {
    public long chunkNumber;
    public final boolean last;
    public final ByteBuffer data;

    public FileDataResponse(ByteBuffer bb) {
        // The last-chunk flag is the top bit of byte 0.
        this.last = (bb.get(0) & 0x80) >= 1;
        long chunkNumber = bb.getInt(0) & 0xffffffffL;
        // With the flag set, 0x80000000 is subtracted to drop the flag bit; for example 0x80000010
        // becomes 0x10.
        if (this.last) chunkNumber = chunkNumber - 0x80000000L;
        this.chunkNumber = chunkNumber;

        // This reads the backing array and assumes bb starts at array index 0; a buffer shorter
        // than 4 bytes makes the range invalid.
        byte[] arr = Arrays.copyOfRange(bb.array(), 4, bb.limit());
        // The new buffer's position is left at its end after put, so a reader must flip or rewind
        // it first.
        this.data = ByteBuffer.allocate(arr.length).order(ByteOrder.BIG_ENDIAN);
        this.data.put(arr);
    }

    @Override
    public String getName() {
        return "FileDataResponse";
    }

    public static class FileDataInfo {
        public final String fileName;
        public final long size;
        public final byte[] sha256;

        /**
         * The entryType argument is accepted but not stored.
         */
        public FileDataInfo(String fileName, int entryType, long size, byte[] sha256) {
            this.fileName = fileName;
            this.size = size;
            this.sha256 = sha256;
        }
    }

}
