/*
 * Shows a settings-style list of section headers, parameter name and value rows, and two-sided
 * switch rows, kept in options. Each OptionItem's constructor fixes its type, getItemViewType
 * returns that number and onCreateViewHolder inflates the layout for it. Every bind also sets the
 * row's bottom margin, and only the last row gets lastItemBottomMargin.
 */
package app.eventlog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.text.TextHelper;

public class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class OptionItem {
        /**
         * 1 for a section header, 2 for a parameter value row and 3 for a switch. Only the
         * constructors set it, and it is used directly as the view type.
         */
        public int type;

        // Properties of section header rows
        public String title;

        // Properties of parameter value rows
        public String parameterName;
        public String parameterValue;
        public boolean highlighted;
        public View.OnClickListener clickListener;

        // Properties of switches
        public String leftLabel;
        public String rightLabel;
        public HorizontalSwitchButton.SwitchSide switchState;
        public HorizontalSwitchButton.StateListener switchStateListener;

        public OptionItem(String title) {
            this.type = 1;
            this.title = title;
        }

        public OptionItem(String parameterName, String parameterValue, boolean highlighted, View.OnClickListener clickListener) {
            this.type = 2;
            this.parameterName = parameterName;
            this.parameterValue = parameterValue;
            this.highlighted = highlighted;
            this.clickListener = clickListener;
        }

        public OptionItem(String leftTitle, String rightTitle, HorizontalSwitchButton.SwitchSide state, HorizontalSwitchButton.StateListener stateListener) {
            this.type = 3;
            this.switchState = state;
            this.leftLabel = leftTitle;
            this.rightLabel = rightTitle;
            this.switchStateListener = stateListener;
        }
    }

    /**
     * Extra space in pixels under the last row only.
     */
    public int lastItemBottomMargin;
    public final Context context;

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public SectionViewHolder(View root) {
            super(root);
            this.text = (TextView)root.findViewById(R.id.text);
        }
    }

    public class ParameterViewHolder extends RecyclerView.ViewHolder {
        public final TextView parameter;
        public final TextView value;

        public ParameterViewHolder(View root) {
            super(root);
            this.parameter = (TextView) root.findViewById(R.id.parameter);
            this.value = (TextView) root.findViewById(R.id.value);
        }
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        public final HorizontalSwitchButton switchButton;

        public SwitchViewHolder(View root) {
            super(root);
            this.switchButton = (HorizontalSwitchButton)root.findViewById(R.id.switch_button);
        }
    }

    public OptionListAdapter(Context context) {
        this.context = context;
    }

    public List<OptionItem> options = new ArrayList<>();

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int itemIndex) {
        return options.get(itemIndex).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        OptionItem item = options.get(itemIndex);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.text.setText(item.title);
        }

        if (holder instanceof ParameterViewHolder) {
            ParameterViewHolder parameterViewHolder = (ParameterViewHolder) holder;
            parameterViewHolder.parameter.setText(item.parameterName);
            TextView parameterValue = parameterViewHolder.value;
            parameterValue.setText(item.parameterValue);

            // Highlighted values use the darker charcoal grey and other values the lighter bluish
            // grey. Context.getColor(int) needs API 23 or later.
            int colorId         = item.highlighted ? R.color.charcoal_grey : R.color.bluish_grey_75;
            parameterValue.setTextColor(context.getColor(colorId));

            View root = parameterViewHolder.itemView;
            // A ForwardingClickListener is made from the item on every bind, so a recycled row
            // forwards clicks for the item it now shows.
            root.setOnClickListener(new ForwardingClickListener(item));
        }

        if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            HorizontalSwitchButton switchButton = switchViewHolder.switchButton;
            switchButton.setSwitchState(item.switchState);
            switchButton.leftTitle.setText(item.leftLabel);
            switchButton.rightTitle.setText(item.rightLabel);
            switchButton.setStateListener(item.switchStateListener);
        }

        int itemCount = this.getItemCount();
        RecyclerView.LayoutParams marginLayoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
        // Every row's margin is reset to 0 except the last, so a recycled holder that was once
        // last loses its extra space. Example: with 5 options, only index 4 gets
        // lastItemBottomMargin.
        marginLayoutParams.bottomMargin = itemIndex == itemCount - 1 ? this.lastItemBottomMargin : 0;
        View root = holder.itemView;
        root.setLayoutParams(marginLayoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        // View types 1 to 3 are the only values OptionItem's constructors set.
        if (viewType == 1) {
            root = TextHelper.inflate(parent, R.layout.option_list_section_header, parent, false);
            return new SectionViewHolder(root);
        } else if (viewType == 2) {
            root = TextHelper.inflate(parent, R.layout.option_list_parameter_value, parent, false);
            return new ParameterViewHolder(root);
        } else if (viewType == 3) {
            root = TextHelper.inflate(parent, R.layout.option_list_horizontal_switch, parent, false);
            return new SwitchViewHolder(root);
        } else {
            return null;
        }
    }
}
