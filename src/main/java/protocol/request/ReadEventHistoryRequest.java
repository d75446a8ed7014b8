package protocol.request;

import app.util.AppHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReadEventHistoryRequest implements Request {

    public final long startId;

    /**
     * The start id comes from four 0xff bytes read by AppHelper.readUint32 at index 0, the same way as in
     * ReadAlarmHistoryRequest.
     */
    public ReadEventHistoryRequest() {
        byte[] buffer = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
        final ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).put(buffer);
        this.startId = AppHelper.readUint32(bb , 0);
    }

    public ReadEventHistoryRequest(long startId) {
        this.startId = startId;
    }

    @Override
    public String getName() {
        return "ReadEventHistory";
    }
}
