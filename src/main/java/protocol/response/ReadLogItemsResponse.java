package protocol.response;

import java.io.Serializable;

public class ReadLogItemsResponse implements DeviceMessage {

    public final int count;
    public final LogItem[] items;

    /**
     * The logId argument is stored in count.
     */
    public ReadLogItemsResponse(int logId, LogItem[] logItems) {
        this.count = logId;
        this.items = logItems;
    }


    @Override
    public String getName() {
        return "ReadLogItemsResponse";
    }


    public static class LogItem implements Serializable {

        public final int itemId;
        public final long timestamp;

        /**
         * The serviceId, count and length arguments are not stored.
         */
        public LogItem(int itemId, long timeMillis, int serviceId, long count, long length) {
            this.itemId = itemId;
            this.timestamp = timeMillis;
        }
    }

}
