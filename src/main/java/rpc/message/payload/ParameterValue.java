/*
 * Immutable holder for one decoded parameter: id, flags byte, raw bytes and decoded value; the
 * storage type given to the constructor is not kept.
 */
package rpc.message.payload;

import com.obronex.casecontroller.communication.cdf.StorageType;

public class ParameterValue {
    public final long parameterId;
    public final byte flags;
    public final byte[] data;
    public final Object value;

    public ParameterValue(long parameterId, StorageType storageType, byte flags, byte[] data, Object value) {

        this.parameterId = parameterId;
        this.flags = flags;
        this.data = data;
        this.value = value;
    }
}
