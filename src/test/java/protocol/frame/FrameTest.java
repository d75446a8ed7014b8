package protocol.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FrameTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void encodeEscapesEveryDleAndDecodeRestoresThePayload() {
        // A ReadInterfaceVersions request with message id 0x0010: the DLE in the id is doubled.
        byte[] payload = bytes(0x04, 0x7D, 0x00, 0x10, 0x01, 0x01, 0x00, 0x00);
        Frame frame = Frame.encode(payload);
        assertArrayEquals(bytes(0x10, 0x1F, 0x02, 0x11, 0x00, 0x08, 0x04, 0x7D, 0x00, 0x10, 0x10,
                0x01, 0x01, 0x00, 0x00, 0x86, 0xB9, 0x10, 0x17), frame.frame);
        assertArrayEquals(payload, Frame.decode(frame.frame).payload);

        // DLE bytes next to each other and at the ends of the payload survive the round trip.
        byte[] dles = bytes(0x10, 0x10, 0x17, 0x10, 0x1F, 0x10);
        assertArrayEquals(dles, Frame.decode(Frame.encode(dles).frame).payload);
    }

    @Test
    public void decodeRejectsCorruptedFrames() {
        byte[] frame = Frame.encode(bytes(1, 2, 3, 4)).frame;
        byte[] badCrc = frame.clone();
        // The third byte from the end is the last CRC byte, just before the closing 0x10 0x17 seen
        // above.
        badCrc[badCrc.length - 3] ^= 0x01;
        assertThrows(Frame.CrcMismatchException.class, () -> Frame.decode(badCrc));

        // A payload byte turned into a lone DLE leaves an odd DLE count.
        byte[] loneDle = frame.clone();
        // Index 7 is the second payload byte: six frame bytes come before the payload.
        loneDle[7] = 0x10;
        assertThrows(Frame.FrameException.class, () -> Frame.decode(loneDle));

        byte[] noEof = frame.clone();
        // The last byte no longer closes the frame.
        noEof[noEof.length - 1] = 0x03;
        assertThrows(Frame.FrameException.class, () -> Frame.decode(noEof));
    }
}
