/*
 * Shows a single-choice list of strings with radio marks, optionally followed by a display code
 * row and a footnote row. selectedIndex marks the chosen row, and progressPosition shows a spinner
 * in place of one row's radio mark. selectedHolder remembers the holder bound at the chosen
 * position. Rows respond to taps only when selectable is true, through a RadioItemClickListener
 * that gets this adapter, the row's position and its holder.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;

import app.text.TextHelper;

public class ListPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // instance variables
    public final String[] items;
    /**
     * Index into items of the chosen row; a value outside 0 to items.length - 1 leaves every row
     * unmarked.
     */
    public int selectedIndex;
    public boolean selectable;
    public final String footnote;
    public final String displayCode;
    /**
     * Row index whose radio mark is replaced by a spinner. The constructor sets it to -1, which
     * shows no spinner.
     */
    public int progressPosition;
    /**
     * Holder last bound at selectedIndex. It is updated only when that row is bound, so it stays
     * null until then.
     */
    public PickerItemViewHolder selectedHolder;

    public class PickerItemViewHolder extends RecyclerView.ViewHolder {
        public final View leftIndicator;
        public final TextView text;
        public final ImageView radioButton;
        public final View progressBar;

        public PickerItemViewHolder(View root) {
            super(root);
            this.leftIndicator = root.findViewById(R.id.left_indicator);
            this.text = (TextView)root.findViewById(R.id.text);
            this.radioButton = (ImageView)root.findViewById(R.id.radio_button);
            this.progressBar = root.findViewById(R.id.progress_bar);
        }
    }

    public class FootnoteViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public FootnoteViewHolder(View root) {
            super(root);
            this.text = (TextView)root.findViewById(R.id.text);
        }
    }

    public class DisplayCodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelValue;

        public DisplayCodeViewHolder(View root) {
            super(root);
            this.labelValue = (TextView)root.findViewById(R.id.label_value);
        }
    }

    public ListPickerAdapter(String[] items, int selectedIndex, boolean selectable, String footnote, String displayCode) {
        this.progressPosition = -1;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.selectable = selectable;
        this.footnote = footnote;
        this.displayCode = displayCode;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with both a display code and a footnote give 5 rows; with only a
        // footnote, 4 rows.
        int result = items.length + (displayCode != null ? 1 : 0) + (footnote == null ? 0 : 1);

        return result;
    }

    /**
     * Items come first, then the display code at index items.length if there is one, then the
     * footnote. With 3 items and no display code, index 3 is the footnote, type 3.
     */
    @Override
    public int getItemViewType(int itemIndex) {
        if(itemIndex < this.items.length) {
            return 1;
        }
        if(this.displayCode != null && itemIndex == this.items.length) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        if(holder instanceof PickerItemViewHolder) {
            int adapterPosition = holder.getAdapterPosition();
            PickerItemViewHolder pickerItemViewHolder = ((PickerItemViewHolder)holder);
            // The left indicator and the checked radio image are shown only at selectedIndex and
            // reset on every other row, so recycled rows do not keep an earlier mark.
            int visibility = adapterPosition == this.selectedIndex ? View.VISIBLE : View.GONE;
            pickerItemViewHolder.leftIndicator.setVisibility(visibility);
            pickerItemViewHolder.text.setText(this.items[adapterPosition]);
            pickerItemViewHolder.radioButton.setImageResource(adapterPosition == this.selectedIndex ? R.drawable.ic_radio_check : R.drawable.ic_radio_empty);
            if(adapterPosition == this.selectedIndex) {
                this.selectedHolder = pickerItemViewHolder;
            }

            if(this.selectable) {
                // The listener is created on each bind, so it carries this row's current position
                // and holder.
                pickerItemViewHolder.itemView.setOnClickListener(new RadioItemClickListener(this, adapterPosition, pickerItemViewHolder));
            }

            // INVISIBLE keeps the radio button's space while the spinner is shown in its place;
            // GONE hides the spinner otherwise.
            pickerItemViewHolder.radioButton.setVisibility(itemIndex == this.progressPosition ? View.INVISIBLE : View.VISIBLE);
            pickerItemViewHolder.progressBar.setVisibility(itemIndex == this.progressPosition ? View.VISIBLE : View.GONE);
        }

        if(holder instanceof DisplayCodeViewHolder) {
            ((DisplayCodeViewHolder)holder).labelValue.setText(this.displayCode);
        }

        if(holder instanceof FootnoteViewHolder) {
            ((FootnoteViewHolder)holder).text.setText(this.footnote);
        }
    }

    /**
     * View types other than 2 and 3 get a picker item row, which matches type 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 2) {
            View root = TextHelper.inflate(parent, R.layout.list_picker_displaycode, parent, false);
            return new DisplayCodeViewHolder(root);
        }

        if(viewType == 3) {
            View root = TextHelper.inflate(parent, R.layout.list_picker_footnote, parent, false);
            return new FootnoteViewHolder(root);
        }

        View root = TextHelper.inflate(parent, R.layout.list_picker_item, parent, false);
        return new PickerItemViewHolder(root);
    }
}
