/*
 * Describes a serializable device parameter by name, address, priority, index and writability.
 */
package app.casecontroller;

import java.io.Serializable;

public interface Parameter extends Serializable {
    String getName();
    String getAddress();

    Priority getPriority();

    enum Priority implements Serializable {
        LOW, MEDIUM, HIGH
    }

    Integer getIndex();

    boolean isWritable();
}
