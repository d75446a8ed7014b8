/*
 * Orders Long values from largest to smallest through one shared static instance. For example, 7
 * sorts before 3, and equal values compare as 0.
 */
package app.ui.fragments;

import java.util.Comparator;

public final class LongDescendingComparator implements Comparator<Long> {
    public static final LongDescendingComparator INSTANCE;

    @Override public final int compare(Long o1, Long o2) {
        return o1.longValue() < o2.longValue() ? 1 : (o2.longValue() < o1.longValue() ? -1 : 0);
    }

    static { INSTANCE = new LongDescendingComparator(); }

}
