/*
 * Shows a list of value rows whose items carry their own view type: type 1 is a header with
 * nothing to bind, type 2 a section title and type 3 a pair of left and right texts. The list
 * passed to the constructor is kept as given and read at each count, type and bind call. The last
 * row gets the extra bottom margin given at construction.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextHelper;

import com.obronex.akconnect.R;

import java.util.List;

public class ValueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixel margin added below the last row only.
     */
    public final int bottomMargin;
    public List<ValueListItem> items;

    /**
     * The constructor used fixes the view type: none for a header, one text for a section, two
     * texts for a value pair.
     */
    public static class ValueListItem {
        public String leftText;
        public String rightText;
        public String text;
        /**
         * Returned unchanged by getItemViewType, so it must be 1, 2 or 3 to get a holder.
         */
        public int viewType;

        public ValueListItem() {
            this.viewType = 1;
        }

        public ValueListItem(String text) {
            this.viewType = 2;
            this.text = text;
        }

        public ValueListItem(String leftText, String rightText) {
            this.viewType = 3;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }

    public class ParameterValueHolder extends RecyclerView.ViewHolder {
        public final TextView leftText;
        public final TextView rightText;

        public ParameterValueHolder(View view) {
            super(view);
            this.leftText = (TextView) view.findViewById(R.id.left_text);
            this.rightText = (TextView) view.findViewById(R.id.right_text);
        }
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public SectionHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(R.id.text);
        }
    }

    public class CaseControllerHeaderHolder extends RecyclerView.ViewHolder {
        public CaseControllerHeaderHolder(View view) {
            super(view);
        }
    }

    public ValueListAdapter(List<ValueListItem> list, int bottomMargin) {
        this.items = list;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ValueListItem valueListItem = this.items.get(position);
        // Header rows match neither check and only get the margin below.
        if (viewHolder instanceof SectionHolder) {
            ((SectionHolder) viewHolder).label.setText(valueListItem.text);
        }
        if (viewHolder instanceof ParameterValueHolder) {
            ParameterValueHolder parameterValueHolder = (ParameterValueHolder) viewHolder;
            parameterValueHolder.leftText.setText(valueListItem.leftText);
            parameterValueHolder.rightText.setText(valueListItem.rightText);
        }
        // Only the last position gets bottomMargin and every other gets 0, so a recycled view does
        // not keep a margin from its old place; with ten rows, position 9 gets it.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.bottomMargin = position == getItemCount() - 1 ? this.bottomMargin : 0;
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 1, 2 and 3 inflate header, section and value rows; any other type gives null.
        if (viewType == 1) {
            return new CaseControllerHeaderHolder(TextHelper.inflate(viewGroup, R.layout.value_list_case_controller_header, viewGroup, false));
        } else if (viewType == 2) {
            return new SectionHolder(TextHelper.inflate(viewGroup, R.layout.value_list_section_header, viewGroup, false));
        } else if (viewType != 3) {
            return null;
        } else {
            return new ParameterValueHolder(TextHelper.inflate(viewGroup, R.layout.value_list_parameter_value, viewGroup, false));
        }
    }
}
