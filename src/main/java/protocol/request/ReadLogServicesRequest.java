/*
 * Request with no fields, whose name "ReadLogServices" is its only content.
 */
package protocol.request;

public class ReadLogServicesRequest implements Request {
    @Override
    public String getName() {
        return "ReadLogServices";
    }
}
