package app.cache.order;

import app.casecontroller.ParameterId;

import java.util.Comparator;

/**
 * Orders parameter entries by ascending register code.
 */
public final class RegisterCodeComparator implements Comparator<ParameterId> {

    /**
     * The shared instance.
     */
    public static final RegisterCodeComparator INSTANCE = new RegisterCodeComparator();

    /**
     * Compares by register code only, so entries sharing a code count as equal; Long.compare
     * avoids the overflow a subtraction would risk.
     */
    @Override
    public int compare(ParameterId first, ParameterId second) {
        // Equal codes return 0, so a TreeSet or TreeMap ordered by this keeps only one of them.
        return Long.compare(first.registerCode, second.registerCode);
    }

}
