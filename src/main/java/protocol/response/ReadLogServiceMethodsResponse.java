/*
 * Response listing log service method ids; the given array is kept as is.
 */
package protocol.response;

public class ReadLogServiceMethodsResponse implements DeviceMessage {
    public final int[] methodIds;

    public ReadLogServiceMethodsResponse(int len, int[] rawMethodsIds) {
        this.methodIds = rawMethodsIds;
    }

    @Override
    public String getName() {
        return "ReadLogServiceMethodsResponse";
    }
}
