/*
 * A fixed Parameter whose name, index and writability come from constructor arguments, while its
 * address and priority are constants.
 */
package app.cache.request;

import app.casecontroller.Parameter;

public class DemoConfig implements Parameter {
    public final String name;
    public final Integer level;
    public final Integer flags;

    public DemoConfig(String id, String name, Integer level, Integer flags) {
        this.name = name;
        this.level = level;
        this.flags = flags;
    }

    @Override
    public boolean isWritable() {
        // Writable only when bit 0x04 of flags is set, and null flags count as not writable; for
        // example, flags 6 gives true and flags 0 gives false.
        return flags != null && (flags & 0x04) != 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return "123";
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    @Override
    public Integer getIndex() {
        return level;
    }
}
