package protocol.request;

import app.util.AppHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReadAlarmHistoryRequest implements Request {

    public final long startId;
    public final int maxRecords;


    /**
     * The start id comes from four 0xff bytes read by AppHelper.readUint32 at index 0 instead of being passed in
     * by the caller.
     */
    public ReadAlarmHistoryRequest(int maxRecords) {
        byte[] buffer = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
        final ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).put(buffer);
        this.startId = AppHelper.readUint32(bb , 0);
        this.maxRecords = maxRecords;
    }

    /**
     * The caller supplies the start id, and both values are stored as given.
     */
    public ReadAlarmHistoryRequest(long startId, int maxRecords) {
        this.startId = startId;
        this.maxRecords = maxRecords;
    }

    @Override
    public String getName() {
        return "ReadAlarmHistory";
    }
}
