package protocol.response;

import android.util.Log;

import app.tracking.AnalyticsLogger;

import java.nio.ByteBuffer;

/**
 * WriteParameterValuesResponse.
 */
public class ParameterReadResponse implements DeviceMessage {
    /** result code. */
    public int resultCode;
    /** parameter count. */
    public int parameterCount;
    /** array of parameter statuses. */
    public Item items[];

    /**
     * Create response from values.
     *
     * @param result Messages status result
     * @param count  Parameter statuses count
     * @param params Parameter statuses
     */
    public ParameterReadResponse(int result, int count, Item[] params) {
        resultCode = result;
        parameterCount = count;
        items = params;
    }

    /**
     * Create response from byte array.
     *
     * @param buffer byte buffer
     */
    public ParameterReadResponse(ByteBuffer buffer) {
        int index = 0;
        // The result code is a signed byte at offset 0, so bytes above 127 become negative ints.
        resultCode = buffer.get(index);
        // Unsigned 16-bit count at offsets 1 and 2. Records begin at offset 3.
        parameterCount = buffer.getShort(1) & 0xffff;
        items = new Item[parameterCount];
        // start on parameter offset
        index = 3;
        // Each record is 5 bytes: a 4-byte unsigned id and a 1-byte status. For example, 2 records
        // end at offset 13.
        for (int i = 0; i < parameterCount; ++i) {
            long parameterId = buffer.getInt(index) & 0xffffffffL;
            index += Integer.BYTES;
            short status = (short) (buffer.get(index) & 0xff);
            // A nonzero status is only logged, and parsing continues with the next record.
            if (status != 0) {
                String errorMessage = "Error when writing parameter=" + parameterId + " status=" + status;
                Log.e(AnalyticsLogger.trimTag("WriteParameterValuesResponse"), errorMessage);
            }
            index += Byte.BYTES;
            items[i] = new ParameterReadResponse.Item(parameterId, status);
        }
    }

    @Override
    public String getName() {
        return "WriteParameterValuesResponse";
    }

    /**
     * parameter status.
     */
    public static class Item {
        /** parameter id. */
        public long parameterId;
        /** parameter status, 0 on success. */
        public int status;

        /**
         * Create parameter status.
         *
         * @param id     Parameter id
         * @param status Parameter status
         */
        public Item(long id, int status) {
            parameterId = id;
            this.status = status;
        }
    }
}
