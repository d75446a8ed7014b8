/*
 * Decoded log-read result: the log id and its items, each pairing a raw timestamp and a
 * timezone-aware EventTime with an untyped data value.
 */
package protocol.response;

import com.obronex.casecontroller.communication.cdf.StorageType;

import rpc.message.payload.EventTime;

public class LogReadDataResponse implements DeviceMessage {

    public final int logId;
    public LogDataItem[] items;

    public LogReadDataResponse(int logId, StorageType storageType, LogDataItem[] logDataItems) {
        this.logId = logId;
        this.items = logDataItems;
    }

    @Override
    public String getName() {
        return "LogReadDataResponse";
    }

    public static class LogDataItem {

        public final long timestamp;
        public final EventTime value;
        public final Object data;

        /**
         * The same timestamp is kept raw and also wrapped with the timezone in an EventTime.
         */
        public LogDataItem(long timestamp, int timezone, Object data) {
            this.timestamp = timestamp;
            this.value = new EventTime(timestamp, timezone);
            this.data = data;
        }

        /**
         * Delegates to the EventTime built in the constructor.
         */
        public long getTime() {
            return value.getTime();
        }
    }
}
