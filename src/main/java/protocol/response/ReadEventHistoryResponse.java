/*
 * Represents one event-history record: an event id, an EventTime, an EventType and a list of typed
 * event-data entries. The parsing constructor reads a fixed header, then walks the entries with a
 * moving position. Each entry starts with a two-byte property code, and how its value is read
 * depends on both the event type and that property. Widths of parameter-change values come from
 * the ControllerDefinitionFile, using the id from the most recent PARAMETER_ID entry, so entry
 * order matters. The find methods then pick typed entries out of the list.
 */
package protocol.response;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;

import rpc.message.payload.EventTime;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReadEventHistoryResponse implements DeviceMessage, Serializable {
    /**
     * Shared placeholder with id 0, zero time, POWER_UP type and an empty immutable list; adding
     * to its events throws UnsupportedOperationException.
     */
    public static final ReadEventHistoryResponse EMPTY =
            new ReadEventHistoryResponse(0, new EventTime(0, 0), EventType.POWER_UP, Collections.<EventData>emptyList());

    /**
     * Each type maps to the 16-bit code matched while parsing; UNDEFINED uses 0xffff.
     */
    public enum EventType {
        POWER_UP(0x0001),
        OEM_MAKE_FACTORY(0x0002),
        FACTORY_RESET(0x0003),
        DATABASE_PARAMETER_CHANGE(0x0004),
        UPGRADE(0x0005),
        UNDEFINED(0xffff);

        public final int code;

        EventType(int code) {
            this.code = code;
        }

        /**
         * Gives the string resource for a type's title, or 0 for UNDEFINED.
         */
        public int getTitleResId() {
            switch (this) {
                case POWER_UP:
                    return R.string.event_log_event_type_option_power_up;
                case DATABASE_PARAMETER_CHANGE:
                    return R.string.event_log_event_type_option_parameter_change;
                case FACTORY_RESET:
                    return R.string.event_log_event_type_option_factory_reset;
                case OEM_MAKE_FACTORY:
                    return R.string.event_log_event_type_option_oem_make_factory;
                case UPGRADE:
                    return R.string.event_log_event_type_option_upgrade;
                case UNDEFINED:
                default:
                    return 0;
            }
        }
    }

    /**
     * Base of the entry types held in events; each subclass wraps one decoded property value.
     */
    public static abstract class EventData implements Serializable {
        public static class ErrorEvent extends EventData {

            public ErrorEvent(ErrorCode errorCode) {
            }

            /**
             * Error codes matched against a four-byte value in the buffer.
             */
            public enum ErrorCode {
                OK(0x01),
                ERROR(0x02),
                RESET(0x03);

                public final long code;

                ErrorCode(long code) {
                    this.code = code;
                }
            }
        }

        /**
         * Id of the changed parameter, read as an unsigned 32-bit value.
         */
        public static class ParameterIdEvent extends EventData {
            public final long parameterId;

            public ParameterIdEvent(long parameterId) {
                this.parameterId = parameterId;
            }
        }

        /**
         * Raw bytes of the previous value, not interpreted here.
         */
        public static class OldValueEvent extends EventData {
            public final byte[] value;

            public OldValueEvent(byte[] value) {
                this.value = value;
            }
        }

        public static class NewValueEvent extends EventData {
            public final byte[] value;

            public NewValueEvent(byte[] value) {
                this.value = value;
            }
        }

        public static class InterfaceTypeEvent extends EventData {
            public final InterfaceType interfaceType;

            public InterfaceTypeEvent(InterfaceType interfaceType) {
                this.interfaceType = interfaceType;
            }

            /**
             * Interface codes matched against a four-byte value; an unlisted code makes parsing
             * throw.
             */
            public enum InterfaceType {
                NONE(0),
                CAN_BUS(1),
                MOD_BUS(2),
                OPTION_CARD(3),
                INTERNAL(4),
                RPC(5);

                public final long code;

                InterfaceType(long code) {
                    this.code = code;
                }
            }
        }

        /**
         * Property codes heading each entry; 0x0005 is not among them, so an entry with that code
         * makes parsing throw.
         */
        public enum EventProperty {
            PARAMETER_ID(0x0001),
            OLD_VALUE(0x0002),
            NEW_VALUE(0x0003),
            INTERFACE_TYPE(0x0004),
            ERROR_CODE(0x0006);

            public final long code;

            EventProperty(long code) {
                this.code = code;
            }
        }
    }

    public final long eventId;
    public EventTime time;
    public EventType eventType;
    public List<EventData> events;

    public ReadEventHistoryResponse(long eventId, EventTime eventTime, EventType eventType, List<EventData> eventDataList) {
        this.eventId = eventId;
        this.time = eventTime;
        this.eventType = eventType;
        this.events = eventDataList;
    }

    /**
     * Returns the first NewValueEvent in list order, or null if there is none; the two sibling
     * finders work the same way.
     */
    public EventData.NewValueEvent findNewValueEvent() {
        for (EventData ed : events) {
            if (ed instanceof EventData.NewValueEvent) {
                return (EventData.NewValueEvent) ed;
            }
        }
        return null;
    }

    public EventData.OldValueEvent findOldValueEvent() {
        for (EventData ed : events) {
            if (ed instanceof EventData.OldValueEvent) {
                return (EventData.OldValueEvent) ed;
            }
        }
        return null;
    }

    public EventData.ParameterIdEvent findParameterIdEvent() {
        for (EventData ed : events) {
            if (ed instanceof EventData.ParameterIdEvent) {
                return (EventData.ParameterIdEvent) ed;
            }
        }
        return null;
    }

    /**
     * Needs the CDF to size parameter-change values; bb must be a heap buffer whose array starts
     * at its first byte, since the parser indexes bb.array() directly.
     */
    public ReadEventHistoryResponse(ControllerDefinitionFile cdf, ByteBuffer bb) {
        this.eventId = bb.getInt(0) & 0xffffffffL;
        // Id 0 marks an empty record: it becomes POWER_UP with zero time and no entries, and
        // nothing else is read.
        if (this.eventId == 0) {
            this.eventType = EventType.POWER_UP;
            this.time = new EventTime(0, 0);
            this.events = new ArrayList<>();
            return;
        }
        // The type code is an unsigned 16-bit value at offset 4, matched by a linear scan of the
        // enum.
        final int eventTypeValue = bb.getShort(4) & 0xffff;
        for (EventType value : EventType.values()) {
            if (value.code == eventTypeValue) {
                this.eventType = value;
                break;
            }
        }

        if (this.eventType == null) {
            throw new IllegalArgumentException(eventTypeValue + " does not match an event type");
        }

        // The time spans offsets 6 to 10, so the entry count sits at 11 and entries begin at 12.
        this.time = new EventTime(bb, 6);
        // The count is an unsigned byte from 0 to 255; 0 leaves the list empty.
        final short eventCount = (short) (bb.get(11) & 0xff);
        int position = 12;
        this.events = new ArrayList<>(eventCount);
        // Carries the id of the latest PARAMETER_ID entry into later NEW_VALUE and OLD_VALUE
        // entries; if a value entry comes first, the CDF is asked about id 0.
        long parameterId = 0;
        for (int i = 0; i < eventCount; i++) {
            final long eventDataValue = bb.getShort(position) & 0xffff;
            EventData.EventProperty eventProperty = null;
            for (EventData.EventProperty property : EventData.EventProperty.values()) {
                if (property.code == eventDataValue) {
                    eventProperty = property;
                    break;
                }
            }
            if (eventProperty == null) {
                throw new IllegalArgumentException(eventDataValue + " does not match a property type");
            }
            // Moves past the property code; each reading branch below then skips two more bytes
            // before its value.
            position += 2;
            if (eventType == EventType.DATABASE_PARAMETER_CHANGE && eventProperty == EventData.EventProperty.PARAMETER_ID) {
                position += 2;
                parameterId = bb.getInt(position) & 0xffffffffL;
                this.events.add(new EventData.ParameterIdEvent(parameterId));
                // An id the CDF does not know ends parsing, keeping the entries added so far,
                // because later value widths could not be looked up.
                if (!cdf.containsParameter(parameterId)) {
                    return;
                }
                position += 4;
            } else if (eventType == EventType.DATABASE_PARAMETER_CHANGE && eventProperty == EventData.EventProperty.NEW_VALUE) {
                // The width comes from the parameter's storage type in the CDF, so a four-byte
                // type copies four bytes. If the range runs past the array end, Arrays.copyOfRange
                // pads with zeros instead of failing.
                final int length = cdf.getParameterDescription(parameterId).getStorageType().getByteSize();
                position += 2;
                final byte[] arr = Arrays.copyOfRange(bb.array(), position, position + length);
                this.events.add(new EventData.NewValueEvent(arr));
                position += length;
            } else if (eventType != EventType.DATABASE_PARAMETER_CHANGE || eventProperty != EventData.EventProperty.OLD_VALUE) {
                // Upgrade values are zero-terminated text: bytes 'v','1',0 are copied as three
                // bytes and advance position by 3.
                if (eventType == EventType.UPGRADE && eventProperty == EventData.EventProperty.NEW_VALUE) {
                    position += 2;
                    int endIndex = position;
                    byte current;
                    // the copied value keeps its terminating zero byte
                    do {
                        current = bb.get(endIndex);
                        endIndex++;
                    } while (current != 0);

                    final byte[] arr = Arrays.copyOfRange(bb.array(), position, endIndex);
                    this.events.add(new EventData.NewValueEvent(arr));
                    position += arr.length;
                } else if (eventType == EventType.UPGRADE && eventProperty == EventData.EventProperty.OLD_VALUE) {
                    position += 2;
                    int endIndex = position;
                    byte current;
                    // the copied value keeps its terminating zero byte
                    do {
                        current = bb.get(endIndex);
                        endIndex++;
                    } while (current != 0);

                    final byte[] arr = Arrays.copyOfRange(bb.array(), position, endIndex);
                    this.events.add(new EventData.OldValueEvent(arr));
                    position += arr.length;
                } else if (((eventType == EventType.FACTORY_RESET || eventType == EventType.OEM_MAKE_FACTORY || eventType == EventType.DATABASE_PARAMETER_CHANGE)
                        && eventProperty == EventData.EventProperty.INTERFACE_TYPE)) {
                    position += 2;
                    final long interfaceTypeValue = bb.getInt(position) & 0xffffffffL;
                    EventData.InterfaceTypeEvent.InterfaceType interfaceType = null;
                    for (EventData.InterfaceTypeEvent.InterfaceType type : EventData.InterfaceTypeEvent.InterfaceType.values()) {
                        if (type.code == interfaceTypeValue) {
                            interfaceType = type;
                            break;
                        }
                    }
                    if (interfaceType == null) {
                        throw new IllegalArgumentException(interfaceTypeValue + " does not match an interface type");
                    }
                    this.events.add(new EventData.InterfaceTypeEvent(interfaceType));
                    position += 4;
                } else if (((eventType == EventType.FACTORY_RESET || eventType == EventType.OEM_MAKE_FACTORY)
                        && eventProperty == EventData.EventProperty.ERROR_CODE)) {
                    position += 2;
                    final long errorCodeValue = bb.getInt(position) & 0xffffffffL;
                    EventData.ErrorEvent.ErrorCode errorCode = null;
                    for (EventData.ErrorEvent.ErrorCode code : EventData.ErrorEvent.ErrorCode.values()) {
                        if (code.code == errorCodeValue) {
                            errorCode = code;
                            break;
                        }
                    }
                    if (errorCode == null) {
                        throw new IllegalArgumentException(errorCodeValue + " does not match an error code");
                    }

                    this.events.add(new EventData.ErrorEvent(errorCode));
                    position += 4;
                } else if (eventType != EventType.UNDEFINED) {
                    throw new IllegalStateException("Unrecognized event data. EventID=" + eventId);
                } else {
                    return;
                }
            } else {
                // Old values of a parameter change use the same CDF-derived width as new values.
                final int length = cdf.getParameterDescription(parameterId).getStorageType().getByteSize();
                position += 2;
                final byte[] arr = Arrays.copyOfRange(bb.array(), position, position + length);
                this.events.add(new EventData.OldValueEvent(arr));
                position += length;
            }
        }
    }

    @Override
    public String getName() {
        return "ReadEventHistoryResponse";
    }
}
