/*
 * Request carrying the parameter id and value pairs to write, held as an array.
 */
package protocol.request;

import protocol.request.parameter.ParameterValue;

import java.util.List;

public class WriteParameterValuesRequest implements Request {

    public ParameterValue[] parameters;

    public WriteParameterValuesRequest(ParameterValue parameter) {
        this.parameters = new ParameterValue[] { parameter };
    }

    /**
     * The varargs array itself is kept, so later changes by the caller show through.
     */
    public WriteParameterValuesRequest(ParameterValue... parameters) {
        this.parameters = parameters;
    }

    /**
     * The list's elements are copied into a new array.
     */
    public WriteParameterValuesRequest(List<ParameterValue> list) {
        this.parameters = list.toArray(new ParameterValue[list.size()]);
    }

    @Override
    public String getName() {
        return "WriteParameterValues";
    }
}
