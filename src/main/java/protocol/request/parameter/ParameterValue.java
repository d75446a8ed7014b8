/*
 * Mutable pair of a parameter id and its value as an untyped Object.
 */
package protocol.request.parameter;

public class ParameterValue {

    public long parameterId;
    public Object value;

    public ParameterValue(long parameterId, Object value) {
        this.parameterId = parameterId;
        this.value = value;
    }
}
