/*
 * Shows controller event history entries in a RecyclerView list. allEvents holds every loaded
 * event, and applyFilter copies into visibleEvents only those whose type is enabled and, for
 * parameter-change events, whose parameter is visible for the current connection's CaseController,
 * then sorts them and refreshes the list; visibleEvents changes nowhere else, so after allEvents
 * or enabledTypes change the list shows the old state until applyFilter runs. onBindViewHolder
 * fills each row with an id-prefixed title, date, time and interface, and for upgrade and
 * parameter-change events the old and new values, where parameter values are decoded from raw
 * bytes in EventLogViewHolder.formatRawValue and formatted through CaseController.
 */
package app.eventlog;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.casecontroller.CaseController;
import app.text.TextHelper;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import protocol.response.ReadEventHistoryResponse;

public class EventLogAdapter extends RecyclerView.Adapter {

    /**
     * Every EventType except UNDEFINED, computed once when the class loads.
     */
    public static final ReadEventHistoryResponse.EventType[] eventTypes = getEnabledTypes();
    public final List<ReadEventHistoryResponse> visibleEvents = new ArrayList<>();
    public final List<ReadEventHistoryResponse> allEvents = new ArrayList<>();

    /**
     * Starts with every type enabled, so applyFilter drops nothing by type until this set is
     * changed.
     */
    public HashSet<ReadEventHistoryResponse.EventType> enabledTypes =
            new HashSet<>(Arrays.asList(getEnabledTypes()));

    public static ReadEventHistoryResponse.EventType[] getEnabledTypes() {
        List<ReadEventHistoryResponse.EventType> allTypes = new ArrayList<>();

        allTypes.addAll(Arrays.asList(ReadEventHistoryResponse.EventType.values()));
        // Only UNDEFINED is dropped; the rest keep the order of values().
        allTypes.remove(ReadEventHistoryResponse.EventType.UNDEFINED);

        return allTypes.toArray(new ReadEventHistoryResponse.EventType[0]);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated unattached; the RecyclerView attaches the row itself.
        View view = TextHelper.inflate(parent, R.layout.event_log_list_item, parent, false);
        return new EventLogViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EventLogViewHolder eventLogViewHolder = (EventLogViewHolder) holder;
        ReadEventHistoryResponse event = visibleEvents.get(position);
        // The current connection's controller is fetched on every bind and supplies the definition
        // file and formatting.
        CaseController cc = App.getCurrentConnection().getSettings();

        // Holders are reused, so labels are blanked first; otherwise a row could keep text from an
        // earlier event whenever a branch below leaves a label unset.
        eventLogViewHolder.clearLabels();

        String eventTitle;
        long eventId = event.eventId;

        // A title resource id of 0 means no string: it is logged and the title stays blank.
        String eventTitleString = event.eventType.getTitleResId() == 0
                ? null
                : eventLogViewHolder.titleLabel.getContext().getString(event.eventType.getTitleResId());

        if (eventTitleString == null) {
            Log.e(AnalyticsLogger.trimTag("EventLogAdapter"),
                    TextHelper.newBuilder("No string resource for event type=").
                            append(event.eventType.name()).
                            toString());
        } else {
            // The id is zero-padded to four digits, e.g. id 7 gives "0007 " followed by the title.
            eventTitle = String.format(Locale.getDefault(), "%04d %s", eventId, eventTitleString);
            eventLogViewHolder.titleLabel.setText(eventTitle);
        }

        Date eventDate = AppHelper.toDate(event.time);
        String eventDateLabel = AppHelper.formatDate(eventLogViewHolder.dateLabel.getContext(), eventDate);
        String eventTimeLabel = AppHelper.formatTime(eventLogViewHolder.timeLabel.getContext(), eventDate);
        eventLogViewHolder.dateLabel.setText(eventDateLabel);
        eventLogViewHolder.timeLabel.setText(eventTimeLabel);


        ReadEventHistoryResponse.EventData.InterfaceTypeEvent interfaceTypeEvent = null;
        // Only the first interface entry in the event's data is used.
        for (ReadEventHistoryResponse.EventData data : event.events) {
            if (data instanceof ReadEventHistoryResponse.EventData.InterfaceTypeEvent) {
                interfaceTypeEvent = (ReadEventHistoryResponse.EventData.InterfaceTypeEvent) data;
                break;
            }
        }

        // show interface string for the event
        if (interfaceTypeEvent != null) {
            int interfaceStringResID;
            switch (interfaceTypeEvent.interfaceType) {
                case INTERNAL:
                    interfaceStringResID = R.string.event_log_interface_type_option_internal;
                    break;
                case CAN_BUS:
                    interfaceStringResID = R.string.event_log_interface_type_option_can_bus;
                    break;
                case MOD_BUS:
                    interfaceStringResID = R.string.event_log_interface_type_option_mod_bus;
                    break;
                case RPC:
                    interfaceStringResID = R.string.event_log_interface_type_option_rpc;
                    break;
                case OPTION_CARD:
                    interfaceStringResID = R.string.event_log_interface_type_option_option_card;
                    break;
                case NONE:
                    interfaceStringResID = R.string.event_log_interface_type_option_none;
                    break;
                default:
                    // Any other interface type maps to 0, which is logged and leaves the interface
                    // label blank.
                    interfaceStringResID = 0;
            }

            String interfaceEventString = interfaceStringResID == 0 ? null :
                    eventLogViewHolder.interfaceLabel.getContext().getString(interfaceStringResID);

            if (interfaceEventString == null) {
                Log.e(AnalyticsLogger.trimTag("EventLogAdapter"),
                        TextHelper.newBuilder("No string resource for interface type. ").
                                append("EventType=").
                                append(event.eventType.name()).
                                toString());
            } else {
                eventLogViewHolder.interfaceLabel.setText(interfaceEventString);
            }
        }

        // The parameter id is in the INT event; the DATA event holds the old value and the CODE event the new one.
        switch (event.eventType) {

            case UPGRADE: {
                ReadEventHistoryResponse.EventData.OldValueEvent oldValueEvent = event.findOldValueEvent(); //Value before change
                ReadEventHistoryResponse.EventData.NewValueEvent newValueEvent = event.findNewValueEvent(); //Value after change
                if (oldValueEvent == null || newValueEvent == null) {
                    break;
                }
                // Upgrade values are read as ASCII with every NUL byte removed.
                String oldValue = new String(oldValueEvent.value, StandardCharsets.US_ASCII).replaceAll("\0", "");
                String newValue = new String(newValueEvent.value, StandardCharsets.US_ASCII).replaceAll("\0", "");
                eventLogViewHolder.oldLabel.setText(String.format(eventLogViewHolder.changeFromFormat, oldValue));
                eventLogViewHolder.newLabel.setText(String.format(eventLogViewHolder.changeToFormat, newValue));
                break;
            }
            case DATABASE_PARAMETER_CHANGE: {
                ReadEventHistoryResponse.EventData.ParameterIdEvent intEvent = event.findParameterIdEvent();  //What parameter has been changed
                if (intEvent == null) {
                    // This clears the title, date, time and interface already set above, so the
                    // whole row is blank.
                    eventLogViewHolder.clearLabels();
                    break;
                }
                long parameterId = intEvent.parameterId;
                // The title shows the parameter's text when the definition file has it, otherwise
                // its numeric id, e.g. event 12 for parameter 305 gives "0012 305".
                if (cc.definitionFile.containsParameter(parameterId)) {
                    ParameterDescription parameterDescription = cc.definitionFile.getParameterDescription(parameterId);
                    String parameterText = parameterDescription.getText(cc.definitionFile);
                    String eventTitleText = String.format(Locale.getDefault(), "%04d %s", eventId, parameterText); //parameter name

                    eventLogViewHolder.titleLabel.setText(eventTitleText);
                } else {
                    String eventTitleText = String.format(Locale.getDefault(), "%04d %d", eventId, parameterId); //parameter name

                    eventLogViewHolder.titleLabel.setText(eventTitleText);
                }
                ReadEventHistoryResponse.EventData.OldValueEvent oldValueEvent = event.findOldValueEvent(); //Value before change
                ReadEventHistoryResponse.EventData.NewValueEvent newValueEvent = event.findNewValueEvent(); //Value after change
                // The title stays set even when either value entry is missing, or the definition
                // file lacks the parameter whose storage type decodes them; only the old and new
                // labels stay blank.
                if (oldValueEvent == null || newValueEvent == null || !cc.definitionFile.containsParameter(parameterId)) {
                    break;
                }
                // Both values are decoded with the same parameter's storage type.
                String oldValue = eventLogViewHolder.formatRawValue(cc, intEvent.parameterId, oldValueEvent.value);
                String newValue = eventLogViewHolder.formatRawValue(cc, intEvent.parameterId, newValueEvent.value);

                eventLogViewHolder.oldLabel.setText(String.format(eventLogViewHolder.changeFromFormat, oldValue));
                eventLogViewHolder.newLabel.setText(String.format(eventLogViewHolder.changeToFormat, newValue));
                break;
            }

        }

    }

    @Override
    public int getItemCount() {
        return visibleEvents.size();
    }

    public final void applyFilter() {
        visibleEvents.clear();
        for (ReadEventHistoryResponse event : allEvents) {
            boolean include;
            if (!enabledTypes.contains(event.eventType)) {
                include = false;
            } else if (event.eventType == ReadEventHistoryResponse.EventType.DATABASE_PARAMETER_CHANGE) {
                // The connection is looked up again for each parameter-change event in the loop.
                CaseController cc = App.getCurrentConnection().getSettings();
                ReadEventHistoryResponse.EventData.ParameterIdEvent idEvent = event.findParameterIdEvent();
                if (idEvent != null) {
                    ParameterDescription pd = cc.definitionFile.getParameterDescription(idEvent.parameterId);
                    // Parameters the definition file does not describe are kept, and known ones
                    // only when visible for this controller; an event without a parameter id entry
                    // is kept too.
                    include = pd == null || pd.isVisible(cc);
                } else {
                    include = true;
                }
            } else {
                include = true;
            }

            if (include) {
                visibleEvents.add(event);
            }
        }

        // Sorted only after filtering; notifyDataSetChanged then rebinds every row, since the
        // whole list may have changed.
        Collections.sort(visibleEvents, DescendingEventIdComparator.instance);

        notifyDataSetChanged();
    }

    public static class EventLogViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 0;

        public final TextView titleLabel;
        public final TextView dateLabel;
        public final TextView timeLabel;
        public final TextView interfaceLabel;
        public final TextView newLabel;
        public final TextView oldLabel;
        public final String changeFromFormat;
        public final String changeToFormat;

        public EventLogViewHolder(View view) {
            super(view);
            titleLabel = view.findViewById(R.id.title_label);
            dateLabel = view.findViewById(R.id.date_label);
            timeLabel = view.findViewById(R.id.time_label);
            interfaceLabel = view.findViewById(R.id.interface_label);
            newLabel = view.findViewById(R.id.new_label);
            oldLabel = view.findViewById(R.id.old_label);

            // The "%1" placeholder in the localized text becomes "%s" so String.format can fill in
            // the value.
            changeFromFormat = view.getContext().getString(R.string.event_log_value_change_from).replace("%1", "%s");
            changeToFormat = view.getContext().getString(R.string.event_log_value_change_to).replace("%1", "%s");
        }

        public final void clearLabels() {
            // Each label is set to a single space rather than left with old text.
            titleLabel.setText(" ");
            dateLabel.setText(" ");
            timeLabel.setText(" ");
            interfaceLabel.setText(" ");
            newLabel.setText(" ");
            oldLabel.setText(" ");
        }

        public final String formatRawValue(CaseController cc, long parameterId, byte[] value) {
            ParameterDescription pd = cc.definitionFile.getParameterDescription(parameterId);

            // Every read below uses an absolute index, so the buffer's position is never used;
            // ByteBuffer's default big-endian order applies to multi-byte reads.
            ByteBuffer buffer = ByteBuffer.wrap(value);
            ControllerDefinitionFile definitionFile = cc.definitionFile;
            if (definitionFile == null) {
                throw new IllegalStateException("CDF must not be null!");
            }
            ParameterDescription storageDescription = definitionFile.getParameterDescription(parameterId);
            storageDescription.getStorageType().getByteSize();

            // decode the raw bytes according to the parameter's storage type
            Object nativeValue;
            // The ordinal chooses how many bytes are read and how: bytes C8 read as unsigned give
            // 200, 01 2C read as unsigned 16-bit give 300, and FF FE read as a signed short give
            // -2.
            switch (storageDescription.getStorageType().ordinal()) {
                case 0:
                case 12:
                    nativeValue = (int) (short) (buffer.get(0) & 0xff);
                    break;
                case 1:
                    nativeValue = buffer.getShort(0) & 0xffff;
                    break;
                case 2:
                    // The mask yields a Long, which formatValue shows through String.valueOf
                    // without scaling.
                    nativeValue = buffer.getInt(0) & 0xffffffffL;
                    break;
                case 3:
                    nativeValue = (int) buffer.getShort(0);
                    break;
                case 4:
                    nativeValue = buffer.getInt(0);
                    break;
                case 5:
                    nativeValue = buffer.getLong(0);
                    break;
                case 6:
                    nativeValue = buffer.getFloat(0);
                    break;
                case 7:
                    nativeValue = buffer.getDouble(0);
                    break;
                case 8:
                case 9:
                case 10: {
                    // text ends at the first zero byte or at the end of the data
                    int length = 0;
                    // Text ends at the first zero byte or the end of the data, e.g. the bytes A,
                    // B, 0, C give "AB".
                    while (length < buffer.limit() && buffer.get(length) != 0) {
                        length++;
                    }
                    byte[] text = Arrays.copyOfRange(buffer.array(), 0, length);
                    nativeValue = new String(text, StandardCharsets.US_ASCII);
                    break;
                }
                case 11:
                    // A signed Byte, which formatValue shows through String.valueOf, so C8 shows
                    // as "-56".
                    nativeValue = buffer.get(0);
                    break;
                default:
                    // Any other ordinal is rejected with the parameter id in the message.
                    throw new IllegalArgumentException(TextHelper.concatLong("RPC Error on: ", parameterId));
            }

            // formatValue applies enumeration text, scaling, unit conversion and decimals exactly
            // as for live values.
            String formattedValue = cc.formatValue(parameterId, nativeValue); //string only

            // Only non-enumerated values get the unit from getUnitText appended.
            if (!pd.isEnumeratedValue()) {
                String unit = cc.getUnitText(parameterId);

                if (unit != null) {
                    formattedValue = TextHelper.concat(formattedValue, unit);
                }
            }

            return formattedValue;
        }

    }

}
