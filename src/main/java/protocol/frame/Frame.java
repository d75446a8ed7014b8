/*
 * Converts payloads to and from a DLE-delimited byte frame. encode writes a 4-byte header (SAD,
 * protocol, big-endian length), the payload and a 16-bit CRC over header and payload. It doubles
 * every 0x10 byte in that body and wraps the result in DLE SOF … DLE EOF. decode checks the
 * markers, undoes the doubling, verifies the length field and the CRC, and returns the payload.
 * Failures surface as unchecked FrameException or CrcMismatchException.
 */
package protocol.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Frame {
    public final byte[] frame;
    public final byte[] payload;

    public Frame(byte[] frame, byte[] payload) {
        this.frame = frame;
        this.payload = payload;
    }

    public static Frame encode(byte[] payload) {
        // Holds the unescaped header and payload; its capacity equals the content, so array()
        // below covers exactly those bytes.
        ByteBuffer buffer = ByteBuffer.allocate(payload.length + 4).order(ByteOrder.BIG_ENDIAN);

        // Build protocol frame body
        buffer.put((byte) 0x02);                    // SAD byte
        buffer.put((byte) 0x11);                    // Data link protocol
        // The length is cast to short, so payloads over 65535 bytes wrap around.
        buffer.putShort((short) payload.length);    // Frame size

        buffer.put(payload);                        // Payload

        int crc16 = crc16(buffer.array());          // CRC over header and payload
        ByteBuffer crcBuffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
        crcBuffer.putShort((short) crc16);

        byte[] crcBuf = crcBuffer.array();

        // Count number of bytes that require escaping
        int escapeChars = 0;
        // Counting escapes first sizes the output exactly; for example, payload {0x10} adds one
        // escape, plus any 0x10 that appears in the CRC.
        for (int n = 0; n < buffer.limit(); n++)
            if (buffer.get(n) == 0x10) escapeChars++;
        for (byte b : crcBuf)
            if (b == 0x10) escapeChars++;

        // Build protocol frame
        ByteBuffer out = ByteBuffer.allocate(6 + payload.length + 2 + 1 + 1 + escapeChars).order(ByteOrder.BIG_ENDIAN);
        out.put((byte) 0x10);       // DLE
        out.put((byte) 0x1F);       // SOF (start of frame)
        for (int n = 0; n < buffer.limit(); n++) {
            byte b = buffer.get(n);
            out.put(b);
            if (b == 0x10) out.put(b);
        }
        for (byte b : crcBuf) {
            out.put(b);
            if (b == 0x10) out.put(b);
        }
        out.put((byte) 0x10);       // DLE
        out.put((byte) 0x17);       // EOF (end of frame)

        return new Frame(out.array(), payload);
    }

    public static Frame decode(byte[] frame) {
        // Ten bytes is the size of an empty-payload frame: 2 start, 4 header, 2 CRC and 2 end.
        if (frame == null || frame.length < 10) throw new FrameException("Frame is too short: " + (frame == null ? 0 : frame.length));
        if (frame[0] != 0x10) throw new FrameException("Frame[0] byte is not DLE");
        if (frame[1] != 0x1F) throw new FrameException("Frame[1] byte is not SOF");
        if (frame[2] != 0x02) throw new FrameException("Frame[2] byte is not SAD");
        // The comparison is on a signed byte, so values 0x80 to 0xFF are negative and rejected.
        if (frame[3] < 0x11) throw new FrameException("Frame[3] byte should be >= 0x11 but is: " + toHex(frame[3]));
        if (frame[frame.length - 2] != 0x10) throw new FrameException("Frame[" + (frame.length - 2) + "] byte is not DLE");
        if (frame[frame.length - 1] != 0x17) throw new FrameException("Frame[" + (frame.length - 1) + "] byte is not EOF");

        // Unescape DLE bytes in frame body
        int dleCount = 0;
        // Doubled bytes come in pairs between the header's fourth byte and the end marker, so an
        // odd count is malformed.
        for (int n = 4; n < frame.length - 2; n++)
            if (frame[n] == 0x10) dleCount++;

        if (dleCount % 2 == 1) throw new FrameException("Uneven number of DLE bytes");

        byte[] unescaped = new byte[frame.length - dleCount /2];
        for (int n = 0, idx = 0; n < frame.length; n++) {
            unescaped[idx++] = frame[n];
            // Inside the body the second byte of each pair is skipped, while the start and end
            // markers are copied as they are. For example, …00 01 10 10… unescapes to …00 01 10….
            if (frame[n] == 0x10 && n >= 2 && n <= frame.length - 3) n++;
        }

        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
        buffer.put(0, unescaped[4]);
        buffer.put(1, unescaped[5]);

        // Check frame length
        int frameSize = Short.toUnsignedInt(buffer.getShort(0));
        // 6 covers the start marker and header, followed by the payload, 2 CRC bytes and 2
        // end-marker bytes.
        if (unescaped.length != 6 + frameSize + 2 + 2)
            throw new FrameException("FrameSize is invalid expected: " + frameSize + "10 actual: " + unescaped.length);

        // Extract CRC
        buffer.put(0, unescaped[unescaped.length - 4]);
        buffer.put(1, unescaped[unescaped.length - 3]);

        int actualCRC16 = Short.toUnsignedInt(buffer.getShort(0));
        // Recomputes the CRC over SAD through payload, the same span encode hashes.
        int expectedCRC16 = crc16(Arrays.copyOfRange(unescaped, 2, unescaped.length - 4));

        if (actualCRC16 != expectedCRC16)
            throw new CrcMismatchException("Actual: " + actualCRC16 + " Expected: " + expectedCRC16);

        // Remove escape characters from frame body (DLE DLE is replaced by DLE)
        int escapeChars = 0;
        // A second unescape pass counts pairs from index 2, jumping over each pair's second byte
        // to size fb.
        for (int n = 2; n < frame.length - 2; n++)
            if (frame[n] == 0x10) {
                escapeChars++;
                n++;
            }

        ByteBuffer fb = ByteBuffer.allocate(frame.length - escapeChars).order(ByteOrder.BIG_ENDIAN);
        for (int n = 0; n < frame.length; n++) {
            fb.put(frame[n]);
            // Copies the frame and drops the second byte of each pair, except after the leading
            // DLE and at the trailing DLE.
            if (n != 0 && n != frame.length - 2 && frame[n] == 0x10) n++;
        }
        if (fb.limit() < 10) throw new FrameException("Frame body is too short: " + fb.limit());
        // The payload lies between the 6 leading bytes and the 4 trailing bytes (CRC and end
        // marker).
        byte[] payload = Arrays.copyOfRange(fb.array(), 6, fb.limit() - 4);
        // The returned Frame keeps the escaped input bytes, not the unescaped ones.
        return new Frame(frame, payload);
    }

    // 16-bit CRC over the given bytes
    public static int crc16(byte[] data) {
        // Starts at 0, so an empty array yields 0; the masks keep every step within 0 to 0xFFFF.
        int crc = 0;
        for (byte value : data) {
            int s16 = 0xFFFF;
            // Swaps the high and low bytes before the input byte is folded into the low byte.
            crc = ((crc << 8) & s16) | (crc >> 8);
            crc ^= (char) ((value & 0xFF));
            crc &= s16;
            crc ^= (crc & 0xFF) >> 4;
            crc &= s16;
            // The byte cast sign-extends, but after masking only the low nibble of the low byte
            // survives, moved into the top four bits.
            crc ^= (byte) (crc) << 8 << 4;
            crc &= s16;
            crc ^= (crc & 0xFF) << 4 << 1;
            crc &= s16;
        }
        return crc;
    }

    private static String toHex(byte value) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] hex = new char[2];
        // Masking to 0–255 keeps indexes in range: 0x0F gives "0F" and -1 gives "FF".
        int v = value & 0xFF;
        hex[0] = digits[v >>> 4];
        hex[1] = digits[v & 0x0F];
        String s = "";
        for (int i = 0; i < hex.length; i++) {
            s = s + hex[i];
            if (i % 2 == 1 && i < hex.length - 1) s = s + "-";
        }
        return s;
    }

    /**
     * Unchecked, so callers need no throws clause; it covers structural problems such as bad
     * markers and lengths.
     */
    public static class FrameException extends RuntimeException {
        public FrameException(String message) {
            super(message);
        }
    }

    /**
     * Kept separate so callers can tell checksum failures apart from structural ones.
     */
    public static class CrcMismatchException extends RuntimeException {
        public CrcMismatchException(String message) {
            super(message);
        }
    }
}
