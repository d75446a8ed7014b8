/*
 * Shows an input/output channel screen as one list of three row kinds: a three-position main
 * switch, section headers and channel rows. getItemViewType picks the kind from which fields an
 * item holds, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The
 * editable flag decides how channel rows look. Read-only rows show a status text, editable on/off
 * channels show a switch, and other editable channels show a value box with a row click listener.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.DataType;
import com.obronex.casecontroller.communication.cdf.IOConfigDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.views.CharcoalSwitch;
import com.obronex.casecontroller.views.HorizontalRadioButton;

import java.util.ArrayList;
import java.util.List;

import app.text.TextHelper;

/**
 * Adapter for input/output channel lists
 */
public class IoChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One list row, whose kind depends on the constructor that made it. A title alone makes a
     * header, switch texts with a selected position make the main switch, and an IO config makes a
     * channel row.
     */
    public static class IoChannelItem {
        public String title;

        // Properties of the main switch row
        public String switchTitle, leftText, centerText, rightText;
        public HorizontalRadioButton.RadioPosition selectedOption;
        public boolean enabled;
        public HorizontalRadioButton.RadioOptionListener optionListener;

        // Properties of the input/output channel row
        public IOConfigDescription ioConfig;
        public String label;
        public Object value;
        public ParameterDescription parameter;
        public CompoundButton.OnCheckedChangeListener checkedListener;

        public IoChannelItem(String title) {
            this.title = title;
        }

        /**
         * selectedOption is what marks a main switch row, so it must be non-null here; with null
         * the item is shown as a header.
         */
        public IoChannelItem(String switchTitle, String leftText, String centerText, String rightText, HorizontalRadioButton.RadioPosition selectedOption, boolean enabled, HorizontalRadioButton.RadioOptionListener optionListener) {
            this.switchTitle = switchTitle;
            this.leftText = leftText;
            this.centerText = centerText;
            this.rightText = rightText;
            this.enabled = enabled;
            this.selectedOption = selectedOption;
            this.optionListener = optionListener;
        }

        /**
         * ioConfig must be non-null for the item to show as a channel row. For an on/off
         * parameter, value must be an Integer, 1 meaning on.
         */
        public IoChannelItem(IOConfigDescription ioConfig, String label, Object value, ParameterDescription parameter, CompoundButton.OnCheckedChangeListener checkedListener, boolean enabled) {
            this.ioConfig = ioConfig;
            this.label = label;
            this.value = value;
            this.parameter = parameter;
            this.checkedListener = checkedListener;
            this.enabled = enabled;
        }
    }

    /**
     * When false, every channel row is read-only: it shows only its status text and has no click
     * listener.
     */
    public boolean editable;
    public List<IoChannelItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks run in order, so a selected switch position wins over an IO config, and an item with
     * neither is a header. Types are 1 for the main switch, 2 for a header and 3 for a channel
     * row.
     */
    @Override
    public int getItemViewType(int itemIndex) {
        IoChannelItem item = items.get(itemIndex);
        if(item.selectedOption != null) {
            return 1;
        }
        if(item.ioConfig != null) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        IoChannelItem item = this.items.get(itemIndex);
        if(holder instanceof MainSwitchViewHolder) {
            MainSwitchViewHolder mainSwitchHolder = (MainSwitchViewHolder)holder;
            HorizontalRadioButton mainSwitch = mainSwitchHolder.mainSwitch;
            mainSwitch.setState(item.selectedOption);
            // The overlay is hidden when the item is enabled
            // and shown to cover the switch when it is disabled.
            int visibility = item.enabled ? View.GONE : View.VISIBLE;
            mainSwitchHolder.mainSwitchOverlay.setVisibility(visibility);
            mainSwitchHolder.mainSwitch.setEnabled(item.enabled);
            mainSwitchHolder.mainSwitch.setLabels(item.switchTitle, item.leftText, item.centerText, item.rightText);
            // The state listener is replaced on each bind, so a recycled switch reports to the
            // item it now shows.
            mainSwitchHolder.mainSwitch.setStateListener(new RadioSelectionListener(item));
        }
        if(holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder)holder).title.setText(item.title);
        }
        if(holder instanceof StatusViewHolder) {
            StatusViewHolder statusHolder = (StatusViewHolder)holder;
            // value is shown through String.valueOf, so a null value reads as the text null.
            statusHolder.ioPoint.setText(item.ioConfig.getPinName());
            statusHolder.function.setText(item.label);
            statusHolder.status.setText(String.valueOf(item.value));
            // Every optional view is hidden and the row's click listener removed first, then only
            // what fits the current mode is set. This stops recycled rows from keeping views left
            // visible, or a listener left set, by an earlier item.
            statusHolder.status.setVisibility(View.GONE);
            statusHolder.statusValueContainer.setVisibility(View.GONE);
            statusHolder.statusValue.setText(String.valueOf(item.value));
            statusHolder.settingsSwitch.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            if(this.editable) {
                // Only parameters of data type MAN_OFFON get the switch. A channel without a
                // parameter falls through to the value box.
                if(item.parameter != null && item.parameter.getDataTypeEnum().equals(DataType.MAN_OFFON)) {
                    statusHolder.settingsSwitch.setVisibility(View.VISIBLE);
                    statusHolder.settingsSwitch.setEnabled(item.enabled);
                    CharcoalSwitch settingsSwitch = statusHolder.settingsSwitch;
                    // Unboxes value as an Integer: 1 turns the switch on and any other number
                    // turns it off. A value of another type throws ClassCastException.
                    int value = (int)((Integer)item.value);
                    boolean state = (value == 1);
                    settingsSwitch.setState(state);
                    statusHolder.settingsSwitch.setOnCheckedChangedListener(item.checkedListener);
                } else {
                    statusHolder.statusValueContainer.setVisibility(View.VISIBLE);
                    // Other editable channels show their value and open an editor on click.
                    holder.itemView.setOnClickListener(new CheckedChangeClickListener(item));
                }
            } else {
                statusHolder.status.setVisibility(View.VISIBLE);
            }
        }
    }

    public class MainSwitchViewHolder extends RecyclerView.ViewHolder {
        public final HorizontalRadioButton mainSwitch;
        public final View mainSwitchOverlay;

        public MainSwitchViewHolder(View root) {
            super(root);
            this.mainSwitch = (HorizontalRadioButton)root.findViewById(R.id.main_switch);
            this.mainSwitchOverlay = root.findViewById(R.id.main_switch_overlay);
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SectionHeaderViewHolder(View root) {
            super(root);
            this.title = (TextView)root.findViewById(R.id.right_text);
        }
    }

    /**
     * Holds every view a channel row may show; onBindViewHolder decides which of them are visible.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView ioPoint;
        public final TextView function;
        public final TextView status;
        public final CharcoalSwitch settingsSwitch;
        public final View statusValueContainer;
        public final TextView statusValue;

        public StatusViewHolder(View root) {
            super(root);
            this.ioPoint = (TextView)root.findViewById(R.id.io_point);
            this.function = (TextView)root.findViewById(R.id.function);
            this.status = (TextView)root.findViewById(R.id.status);
            this.settingsSwitch = (CharcoalSwitch)root.findViewById(R.id.settings_switch);
            this.statusValueContainer = root.findViewById(R.id.status_value_container);
            this.statusValue = (TextView)root.findViewById(R.id.status_value);
        }
    }

    /**
     * Any view type other than 1 or 2 gets a channel row holder, which matches type 3 from
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        if(viewType == 1) {
            root = TextHelper.inflate(parent, R.layout.input_output_channel_main_switch, parent, false);
            return new MainSwitchViewHolder(root);
        }
        if(viewType == 2) {
            root = TextHelper.inflate(parent, R.layout.input_output_channel_section_header, parent, false);
            return new SectionHeaderViewHolder(root);
        }
        root = TextHelper.inflate(parent, R.layout.input_output_channel_item, parent, false);
        return new StatusViewHolder(root);
    }
}
