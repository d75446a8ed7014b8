/*
 * Device message carrying only the integer error code the device reported.
 */
package protocol.response;

public class GeneralErrorResponse implements DeviceMessage {

    public final int errorCode;

    public GeneralErrorResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getName() {
        return "GeneralErrorResponse";
    }
}
