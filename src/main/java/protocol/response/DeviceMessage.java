/*
 * Common type for decoded device replies; getName labels each reply.
 */
package protocol.response;

public interface DeviceMessage {
    String getName();
}
