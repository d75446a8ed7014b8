/*
 * Orders event history responses by event id from highest to lowest.
 */
package app.eventlog;

import protocol.response.ReadEventHistoryResponse;

import java.util.Comparator;

public final class DescendingEventIdComparator implements Comparator {
    public static final DescendingEventIdComparator instance = new DescendingEventIdComparator();

    @Override
    public final int compare(Object obj, Object otherObj) {
        ReadEventHistoryResponse readEventHistoryResponse = (ReadEventHistoryResponse) obj;
        ReadEventHistoryResponse otherResponse = (ReadEventHistoryResponse) otherObj;
        // The arguments are swapped to reverse the order, so ids 5 and 9 sort as 9, then 5;
        // Long.compare avoids the overflow a subtraction could give.
        return Long.compare(otherResponse.eventId, readEventHistoryResponse.eventId);
    }
}
