package protocol.request;

/**
 * All six values are stored as given; none is checked for range or sign.
 */
public class ReadLogDataRequest implements Request {

    public final int logId;
    public final long offset;
    public final long length;
    public final long startTime;
    public final int itemCount;
    public final int serviceId;


    public ReadLogDataRequest(int logId, long offset, long length, long startTime, int itemCount, int serviceId) {
        this.logId = logId;
        this.offset = offset;
        this.length = length;
        this.startTime = startTime;
        this.itemCount = itemCount;
        this.serviceId = serviceId;
    }

    @Override
    public String getName() {
        return "ReadLogData";
    }
}
