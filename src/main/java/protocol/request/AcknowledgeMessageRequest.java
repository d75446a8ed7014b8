/*
 * Request object that carries the id of a device message to acknowledge, named
 * "AcknowledgeMessage".
 */
package protocol.request;

public class AcknowledgeMessageRequest implements Request {

    public final long messageId;

    public AcknowledgeMessageRequest(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getName() {
        return "AcknowledgeMessage";
    }
}
