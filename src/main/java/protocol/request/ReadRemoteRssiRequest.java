/*
 * Request with no fields, identified by the name "ReadRemoteRssiRequest".
 */
package protocol.request;

public class ReadRemoteRssiRequest implements Request {
    @Override
    public String getName() {
        return "ReadRemoteRssiRequest";
    }
}
