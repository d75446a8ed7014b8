/*
 * Lists event types as rows with a check mark, one row per entry of filters. A row is marked
 * checked when its type is in selectedFilters. The set is held by reference, not copied, so the
 * caller and this adapter see the same selection.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;

import java.util.HashSet;

import app.text.TextHelper;
import protocol.response.ReadEventHistoryResponse;

public class EventLogFilterAdapter extends RecyclerView.Adapter {
    public final ReadEventHistoryResponse.EventType[] filters;
    /**
     * Shared with the caller; a type counts as selected only while it is in this set.
     */
    public final HashSet<ReadEventHistoryResponse.EventType> selectedFilters;

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        FilterViewHolder filterHolder = (FilterViewHolder)holder;
        ReadEventHistoryResponse.EventType filter = filters[itemIndex];
        boolean checked = selectedFilters.contains(filter);
        // A new listener is made on each bind, so a recycled row acts on the filter it now shows,
        // not the one it was first bound to.
        SelectionToggleListener selectionToggleListener = new SelectionToggleListener(this, filterHolder, filter);
        filterHolder.root.setOnClickListener(selectionToggleListener);
        filterHolder.setChecked(checked);
        int stringId = filter.getTitleResId();
        // A title resource id of 0 means the type has no title. The text is cleared instead, since
        // 0 is not a valid resource id for setText.
        if(stringId == 0) {
            filterHolder.text.setText("");
        } else {
            filterHolder.text.setText(stringId);
        }
    }

    public EventLogFilterAdapter(ReadEventHistoryResponse.EventType[] filters, HashSet<ReadEventHistoryResponse.EventType> selectedFilters) {
        this.filters = filters;
        this.selectedFilters = selectedFilters;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public static final int viewType = 0;
        public final View root;
        public final ImageView checkbox;
        public final TextView text;

        /**
         * Shows the blue check icon when checked and clears the image otherwise, so a recycled row
         * does not keep an earlier row's mark.
         */
        public void setChecked(boolean checked) {
            ImageView image = this.checkbox;
            if(checked) {
                image.setImageResource(R.drawable.ic_check_blue);
                return;
            }
            image.setImageDrawable(null);
        }

        public FilterViewHolder(View root) {
            super(root);
            this.root = root;
            this.checkbox = (ImageView) root.findViewById(R.id.checkbox);
            this.text = (TextView) root.findViewById(R.id.text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = TextHelper.inflate(parent, R.layout.event_log_filter_list_item, parent, false);
        return new FilterViewHolder(root);
    }
}
