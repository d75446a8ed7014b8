/*
 * Request with no fields, identified only by the name "ReadInterfaceVersions".
 */
package protocol.request;

public class ReadInterfaceVersionsRequest implements Request {
    @Override
    public String getName() {
        return "ReadInterfaceVersions";
    }
}
