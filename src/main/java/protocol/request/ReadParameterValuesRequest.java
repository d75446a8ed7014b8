/*
 * Request listing the parameter ids to read, gathered into one ArrayList from a set, a list, raw
 * longs or ParameterId values. Duplicates are kept as given.
 */
package protocol.request;

import app.casecontroller.ParameterId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReadParameterValuesRequest implements Request {
    public final List<Long> parameterIds = new ArrayList<>();

    /**
     * The ids follow the set's iteration order; an empty set or list is accepted here, unlike the
     * varargs forms below.
     */
    public ReadParameterValuesRequest(Set<Long> parameters) {
        parameterIds.addAll(parameters);
    }

    public ReadParameterValuesRequest(List<Long> parameters) {
        this.parameterIds.addAll(parameters);
    }

    public ReadParameterValuesRequest(long... parameters) {
        if (parameters.length == 0) {
            throw new IllegalArgumentException("At least one parameter is required for ReadParameterValuesRequest.");
        }
        for (long parameter : parameters) {
            parameterIds.add(parameter);
        }
    }

    /**
     * Each ParameterId contributes its registerCode as the id.
     */
    public ReadParameterValuesRequest(ParameterId... parameters) {
        if (parameters.length == 0) {
            throw new IllegalArgumentException("At least one parameter is required for ReadParameterValuesRequest.");
        }
        for (ParameterId parameter : parameters) {
            parameterIds.add(parameter.registerCode);
        }
    }

    @Override
    public String getName() {
        return "ReadParameterValues";
    }
}
