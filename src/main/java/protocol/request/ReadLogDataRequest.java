/*
 * Immutable log-read request holding log and parameter ids, a start and end time, an item count
 * and an interval, all copied unchanged from the constructor with no range checks.
 */
package protocol.request;

public class ReadLogDataRequest implements Request {

    public final int logId;
    public final long parameterId;
    public final long startTime;
    public final long endTime;
    public final int itemCount;
    public final int interval;


    public ReadLogDataRequest(int logId, long parameterId, long startTime, long endTime, int itemCount, int interval) {
        this.logId = logId;
        this.parameterId = parameterId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.itemCount = itemCount;
        this.interval = interval;
    }

    @Override
    public String getName() {
        return "ReadLogData";
    }
}
