/*
 * Checks LowTierMessage in both directions: building request bytes from a session id, a request
 * object and an optional ControllerDefinitionFile, and decoding reply bytes into typed response
 * content. Messages carry an 8-byte header, or a 6-byte one in replies without the 0x04 flag,
 * holding the session or message id, the service code and the request code ahead of the body.
 * Parameter values are big-endian at the size of their storage type; for requests the definition
 * file gives that type, for replies the received storage code. The test definition file is loaded
 * again before every test.
 */
package lowtier.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.casecontroller.ParameterId;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.TestCdf;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import protocol.request.AuthorizationLoginRequest;
import protocol.request.ReadInterfaceVersionsRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import protocol.response.LoginResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ReadAlarmHistoryResponse;
import protocol.response.ReadInterfaceVersionsResponse;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LowTierMessageTest {

    /**
     * Used by the parameter tests to size and type values; tests that check the behaviour without
     * a definition file pass null instead.
     */
    private ControllerDefinitionFile cdf;

    @Before
    public void loadCdf() throws Exception {
        cdf = TestCdf.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Narrows each int to its low byte, so unsigned values can be written as they appear on the
     * wire; 0xFE becomes (byte) -2.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /**
     * Returns a new array holding a then b, used to put a header in front of a body built in a
     * ByteBuffer.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void requestsCarryTheHeaderWithTheSessionId() {
        // The login goes out with session id 0, in an 8-byte header and a 25-byte body.
        byte[] login = new LowTierMessage(0, new AuthorizationLoginRequest(null), null).toBytes();
        // Only the first 16 bytes are non-zero: the header with service 7 and request 1, then
        // 0x01, four zero bytes and 'BLE'; the remaining 17 body bytes stay 0.
        byte[] expected = new byte[33];
        System.arraycopy(bytes(0x04, 0x7D, 0x00, 0x00, 0x07, 0x01, 0x00, 0x00, 0x01, 0, 0, 0, 0, 'B', 'L', 'E'), 0, expected, 0, 16);
        assertArrayEquals(expected, login);

        // Later requests carry the session level from the login reply; a request without body is
        // the header alone.
        assertArrayEquals(bytes(0x04, 0x7D, 0x12, 0x34, 0x01, 0x01, 0x00, 0x00),
                new LowTierMessage(0x1234, new ReadInterfaceVersionsRequest(), null).toBytes());
    }

    @Test
    public void parameterRequestsAreSizedByTheDefinitionFile() {
        byte[] read = new LowTierMessage(1, new ReadParameterValuesRequest(ParameterId.MAIN_SWITCH, ParameterId.CURRENT_TIME), cdf).toBytes();
        // The body starts after the 8-byte header: a count of 2, then each register code as four
        // big-endian bytes, 0x0010000A for MAIN_SWITCH and 0x00100037 for CURRENT_TIME.
        assertArrayEquals(bytes(0x00, 0x02, 0x00, 0x10, 0x00, 0x0A, 0x00, 0x10, 0x00, 0x37), Arrays.copyOfRange(read, 8, read.length));

        // Each written value: id, storage code, then the value in the storage type's size.
        byte[] write = new LowTierMessage(1, new WriteParameterValuesRequest(
                new ParameterValue(ParameterId.MAIN_SWITCH.registerCode, 0xFF),
                new ParameterValue(ParameterId.THERMOSTAT_AIR_TEMP.registerCode, -2),
                new ParameterValue(ParameterId.CURRENT_TIME.registerCode, 0xFFFFFFFEL),
                new ParameterValue(ParameterId.HUMIDITY.registerCode, 1.5f)), cdf).toBytes();
        // Header with session 1, service 6 and request 6, then a count of 4. MAIN_SWITCH with code
        // 1 takes one byte, 0xFF; THERMOSTAT_AIR_TEMP with code 4 takes two, -2 becoming 0xFFFE;
        // CURRENT_TIME with code 3 takes four; HUMIDITY with code 7 takes the IEEE bits of 1.5f,
        // 0x3FC00000.
        assertArrayEquals(bytes(0x04, 0x7D, 0x00, 0x01, 0x06, 0x06, 0x00, 0x00, 0x00, 0x04,
                0x00, 0x10, 0x00, 0x0A, 0x00, 0x01, 0xFF,
                0x00, 0x10, 0x13, 0x20, 0x00, 0x04, 0xFF, 0xFE,
                0x00, 0x10, 0x00, 0x37, 0x00, 0x03, 0xFF, 0xFF, 0xFF, 0xFE,
                0x00, 0x10, 0x16, 0x6B, 0x00, 0x07, 0x3F, 0xC0, 0x00, 0x00), write);

        // Without a definition file the sizes are unknown and no body is built.
        assertEquals(8, new LowTierMessage(1, new WriteParameterValuesRequest(
                new ParameterValue(ParameterId.MAIN_SWITCH.registerCode, 1)), null).toBytes().length);
    }

    @Test
    public void repliesAreDecodedByHeaderAndDataType() {
        // Extended 8-byte header (bit 0x04 of the first byte) and a short 6-byte one.
        LoginResponse login = (LoginResponse) new LowTierMessage(bytes(0x04, 0x7D, 0, 0, 0x07, 0x01, 0, 0, 0x00, 0x03, 0x00, 0x01), null).content;
        // The extended header puts the body at byte 8: 0x00, access level 0x03, then the two-byte
        // session level 0x0001.
        assertEquals(3, login.accessLevel);
        assertEquals(1, login.sessionLevel);
        // Without the 0x04 flag the body starts at byte 6, so 0x00, 0x02, 0x01, 0x00 give access
        // level 2 and session level 0x0100, that is 256.
        login = (LoginResponse) new LowTierMessage(bytes(0x00, 0x7D, 0, 0, 0x07, 0x01, 0x00, 0x02, 0x01, 0x00), null).content;
        assertEquals(2, login.accessLevel);
        assertEquals(256, login.sessionLevel);
        // The extended header's last two bytes, its extended length, are kept as read.
        byte[] extended = bytes(0x04, 0x7D, 0, 0, 0x07, 0x01, 0x01, 0x02, 0x00, 0x03, 0x00, 0x01);
        // Bytes 6 and 7 (0x01, 0x02) come back unchanged from toBytes, so the decoded header is
        // re-encoded as received.
        assertArrayEquals(extended, new LowTierMessage(extended, null).toBytes());

        // Each reply value is a four-byte id, a two-byte storage code, one zero byte, then the
        // value at its code's size; the buffer is trimmed to its position before use.
        ByteBuffer body = ByteBuffer.allocate(64);
        body.putShort((short) 5);
        body.putInt((int) ParameterId.MAIN_SWITCH.registerCode).putShort((short) 1).put((byte) 0).put((byte) 0xFF);
        body.putInt((int) ParameterId.THERMOSTAT_AIR_TEMP.registerCode).putShort((short) 4).put((byte) 0).putShort((short) -215);
        body.putInt((int) ParameterId.CURRENT_TIME.registerCode).putShort((short) 3).put((byte) 0).putInt(0xFFFFFFFF);
        body.putInt((int) ParameterId.HUMIDITY.registerCode).putShort((short) 7).put((byte) 0).putFloat(61.5f);
        body.putInt((int) ParameterId.CONTROLLER_MODEL.registerCode).putShort((short) 9).put((byte) 0).put(bytes('A', 'K', 0));
        byte[] reply = concat(bytes(0x04, 0x7D, 0, 1, 0x06, 0x04, 0, 0), Arrays.copyOf(body.array(), body.position()));
        ParameterListResponse values = (ParameterListResponse) new LowTierMessage(reply, cdf).content;
        assertEquals(5, values.values.size());
        assertEquals(255, values.values.get(0).value);
        assertEquals(-215, values.values.get(1).value);
        // Storage code 3 is read unsigned, so all-ones comes back as the long 4294967295, not -1.
        assertEquals(0xFFFFFFFFL, values.values.get(2).value);
        assertEquals(61.5f, values.values.get(3).value);
        // Text under code 9 ends at its zero byte.
        assertEquals("AK", values.values.get(4).value);
        // Without a definition file the values are skipped by their received storage types.
        assertEquals(ParameterId.CONTROLLER_MODEL.registerCode, ((ParameterListResponse) new LowTierMessage(reply, null).content).values.get(4).parameterId);

        // An unknown-parameter storage code rejects the whole list.
        byte[] unknown = concat(bytes(0x04, 0x7D, 0, 1, 0x06, 0x04, 0, 0), bytes(0, 1, 0, 0x10, 0, 0x0A, 0, 0xFF, 0, 1));
        assertThrows(LowTierMessage.MessageException.class, () -> new LowTierMessage(unknown, cdf));
        // A service request the app does not know is refused.
        assertThrows(IllegalArgumentException.class, () -> new LowTierMessage(bytes(0x04, 0x7D, 0, 1, 0x06, 0x09, 0, 0, 0), cdf));
    }

    @Test
    public void alarmValuesAreReadOneAfterAnother() {
        // id, alarm, state, start, end, flags, application id, empty name; three values: text, bool, uint8
        ByteBuffer body = ByteBuffer.allocate(64);
        // This fixed part of the record takes 26 bytes; the count of values follows on the next
        // line.
        body.putInt(1).putInt(1054790).put((byte) 1).putInt(100).put((byte) 0).putInt(-1).put((byte) 0).putShort((short) 0).putInt(0).put((byte) 0);
        body.put((byte) 3);
        // Alarm values carry no zero byte between storage code and value, unlike parameter list
        // replies; the text under code 9 ends at its zero byte, and codes 13 and 1 each take one
        // byte.
        body.putInt(10).putShort((short) 9).put(bytes('A', 'K', 0));
        body.putInt(11).putShort((short) 13).put((byte) 1);
        body.putInt(12).putShort((short) 1).put((byte) 7);
        ReadAlarmHistoryResponse alarm = (ReadAlarmHistoryResponse) new LowTierMessage(
                concat(bytes(0x04, 0x7D, 0, 1, 0x02, 0x01, 0, 0), Arrays.copyOf(body.array(), body.position())), cdf).content;
        assertEquals("AK", alarm.alarms[0].value);
        // Ids 11 and 12 are found only if the text was read through its zero byte and the code-13
        // value took exactly one byte.
        assertEquals(11, alarm.alarms[1].id);
        assertEquals(1, alarm.alarms[1].value);
        assertEquals(12, alarm.alarms[2].id);
        assertEquals(7, alarm.alarms[2].value);
    }

    @Test
    public void interfaceVersionsNameTheDefinitionFile() {
        // One interface (1, 100); the four device words; 2 skipped bytes; major and minor; 32
        // identification bytes.
        ByteBuffer body = ByteBuffer.allocate(56);
        // Count 1, then interface 1 with version 100, which the test reads back as minorVersion.
        body.put((byte) 1).put((byte) 1).putShort((short) 100);
        // The fourth word, 1, and the bytes 1 and 0 after the two skipped ones are the uniqueId,
        // major and minor used below; the rest of the 56-byte buffer, the identification bytes,
        // stays zero.
        body.putInt(9).putInt(9).putInt(9).putInt(1).putShort((short) 0).put((byte) 1).put((byte) 0);
        ReadInterfaceVersionsResponse versions = (ReadInterfaceVersionsResponse)
                new LowTierMessage(concat(bytes(0x04, 0x7D, 0, 1, 0x01, 0x01, 0, 0), body.array()), null).content;
        assertEquals(100, versions.versions[0].minorVersion);
        // uniqueId 1, major 1, minor 0 name the test CDF, saved as Test_001_100.cdf.
        assertTrue(ControllerDefinitionFile.from("Test", versions).containsParameter(ParameterId.RESTORE_MODE.registerCode));
        // The same uniqueId and major with minor 1 names no definition file, so from returns null.
        assertNull(ControllerDefinitionFile.from("Test", 1, 1, 1));
    }
}
