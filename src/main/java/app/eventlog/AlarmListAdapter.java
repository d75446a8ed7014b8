/*
 * Feeds a RecyclerView from one list of AlarmItem rows, where a row with a switch state becomes a
 * two-sided switch and every other row becomes an alarm entry. The switch row only hands its
 * stored side and listener to the switch view, so whoever owns the list keeps that state across
 * rebinds. Alarm rows take their title from the current connection's definition file and their
 * time text from the alarm's start seconds and, once the alarm is cleared, its end seconds.
 * Tapping an alarm row hands the item and this adapter to AlarmDetailsClickListener.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import protocol.response.ReadAlarmHistoryResponse;
import app.ui.fragments.AlarmsFragment;

import app.text.TextHelper;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.AlarmDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the context for date formatting while binding.
     */
    public final AlarmsFragment fragment;
    /**
     * Rows in display order; whoever changes this list must also notify the adapter.
     */
    public List<AlarmItem> items = new ArrayList<>();

    /**
     * One row: either a switch row built from a side and a listener, or an alarm row built from
     * the alarm, its description and a key.
     */
    public static class AlarmItem {
        public AlarmDescription description;
        public long key;
        public ReadAlarmHistoryResponse alarm;
        public HorizontalSwitchButton.SwitchSide switchState;
        public HorizontalSwitchButton.StateListener stateListener;

        /**
         * Alarm row; switchState stays null, which is what makes getItemViewType give it type 2.
         */
        public AlarmItem(ReadAlarmHistoryResponse readAlarmHistoryResponse, AlarmDescription alarmDescription, long key) {
            this.alarm = readAlarmHistoryResponse;
            this.description = alarmDescription;
            this.key = key;
        }

        /**
         * Switch rows compare by side alone, and alarm rows by key plus start and end seconds; for
         * example key 7 with start 100 and end 200 differs from key 7 with start 100 and end 250.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || AlarmItem.class != obj.getClass()) {
                return false;
            }
            AlarmItem other = (AlarmItem) obj;
            // A key of 0 marks the switch row
            if (this.key == 0) {
                return this.switchState.equals(other.switchState);
            }
            return this.key == other.key
                    && this.alarm.startTime.getSeconds() == other.alarm.startTime.getSeconds()
                    && this.alarm.endTime.getSeconds() == other.alarm.endTime.getSeconds();
        }

        /**
         * Switch row; key stays 0 and alarm and description stay null, and equals relies on that
         * key of 0.
         */
        public AlarmItem(HorizontalSwitchButton.SwitchSide switchState, HorizontalSwitchButton.StateListener switchStateListener) {
            this.switchState = switchState;
            this.stateListener = switchStateListener;
        }
    }

    public class AlarmItemHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView title;

        public AlarmItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.alarm_title);
            this.date = (TextView) view.findViewById(R.id.alarm_date);
        }
    }

    public class AlarmSwitchHolder extends RecyclerView.ViewHolder {
        public final HorizontalSwitchButton switchButton;

        public AlarmSwitchHolder(View view) {
            super(view);
            this.switchButton = (HorizontalSwitchButton) view.findViewById(R.id.horizontal_switch_alarm);
            this.switchButton.leftTitle.setText(R.string.filter_option_active_alarms);
            this.switchButton.rightTitle.setText(R.string.filter_option_cleared_alarms);
        }
    }

    public AlarmListAdapter(AlarmsFragment alarmsFragment) {
        this.fragment = alarmsFragment;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Type 1 for the switch row and 2 for alarm rows; onCreateViewHolder builds the switch holder
     * only for type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).switchState == null ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlarmItem alarmItem = this.items.get(position);
        // Side and listener are set again on each bind because holders are recycled between rows.
        if (viewHolder instanceof AlarmSwitchHolder) {
            AlarmSwitchHolder alarmSwitchHolder = (AlarmSwitchHolder) viewHolder;
            alarmSwitchHolder.switchButton.setSwitchState(alarmItem.switchState);
            alarmSwitchHolder.switchButton.setStateListener(alarmItem.stateListener);
        }
        if (viewHolder instanceof AlarmItemHolder) {
            AlarmItemHolder alarmItemHolder = (AlarmItemHolder) viewHolder;
            // The alarm text follows the definition file of the current connection, so a
            // connection must exist at bind time.
            alarmItemHolder.title.setText(alarmItem.description.getText(App.getCurrentConnection().getSettings().definitionFile));
            // The start time is in seconds and Calendar takes milliseconds, so 1,700 seconds
            // becomes 1,700,000 ms.
            long seconds = alarmItem.alarm.startTime.getSeconds();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(seconds * 1000L);
            String formatDateTime = AppHelper.formatDateTime(this.fragment.getContext(), instance.getTime());
            // An active alarm shows only its start; a cleared one shows start and end joined by a
            // spaced dash, reusing the same Calendar for the end time.
            if (!alarmItem.alarm.isActive()) {
                instance.setTimeInMillis(alarmItem.alarm.endTime.getSeconds() * 1000L);
                formatDateTime = TextHelper.concat3(formatDateTime, "  -  ", AppHelper.formatDateTime(this.fragment.getContext(), instance.getTime()));
            }
            alarmItemHolder.date.setText(formatDateTime);
            // A new listener on each bind ties the click to the item this recycled view now shows.
            alarmItemHolder.itemView.setOnClickListener(new AlarmDetailsClickListener(this, alarmItem));
        }
    }

    /**
     * Any type other than 1 inflates an alarm row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return new AlarmSwitchHolder(TextHelper.inflate(viewGroup, R.layout.list_alarm_switch, viewGroup, false));
        }
        return new AlarmItemHolder(TextHelper.inflate(viewGroup, R.layout.list_alarm_item, viewGroup, false));
    }
}
