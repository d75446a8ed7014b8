package protocol.response;

import java.io.Serializable;

public class ReadLogItemsResponse implements DeviceMessage {

    public final int count;
    public final LogItem[] items;

    /**
     * count is the number of logs the controller keeps.
     */
    public ReadLogItemsResponse(int count, LogItem[] logItems) {
        this.count = count;
        this.items = logItems;
    }


    @Override
    public String getName() {
        return "ReadLogItemsResponse";
    }


    public static class LogItem implements Serializable {

        public final int itemId;
        public final long parameterId;

        /**
         * The type, interval and total arguments are not stored.
         */
        public LogItem(int itemId, long parameterId, int type, long interval, long total) {
            this.itemId = itemId;
            this.parameterId = parameterId;
        }
    }

}
