/*
 * Common type for outgoing requests; getName gives each request's name string.
 */
package protocol.request;

public interface Request {

    String getName();
}
