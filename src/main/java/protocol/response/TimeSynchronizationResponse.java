/*
 * Field-free reply type; the constructor ignores requestId and getName returns a constant.
 */
package protocol.response;

public class TimeSynchronizationResponse implements DeviceMessage {
    public TimeSynchronizationResponse(int requestId) {
    }

    @Override
    public String getName() {
        return "TimeSynchronizationResponse";
    }
}
