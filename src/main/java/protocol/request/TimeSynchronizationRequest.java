/*
 * Immutable time-sync request holding seconds, offset, fraction and zone exactly as passed, with
 * no conversion or range checks.
 */
package protocol.request;

public class TimeSynchronizationRequest implements Request {


    public final long seconds;
    public final int offset;
    public final long fraction;
    public final int zone;

    public TimeSynchronizationRequest(long seconds, int offset, long fraction, int zone) {
        this.seconds = seconds;
        this.offset = offset;
        this.fraction = fraction;
        this.zone = zone;
    }


    @Override
    public String getName() {
        return "TimeSynchronization";
    }
}
