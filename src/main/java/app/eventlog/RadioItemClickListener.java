/*
 * Keeps a single radio selection in a ListPickerAdapter: a click clears the previously selected
 * holder's indicator and icon, then records this position and holder and marks them as selected.
 */
package app.eventlog;

import android.view.View;

import com.obronex.akconnect.R;

public final class RadioItemClickListener implements View.OnClickListener {
    public final ListPickerAdapter adapter;
    public final int position;
    public final ListPickerAdapter.PickerItemViewHolder holder;

    @Override
    public final void onClick(View view) {
        ListPickerAdapter listPickerAdapter = this.adapter;
        int itemPosition = this.position;
        ListPickerAdapter.PickerItemViewHolder pickerItemViewHolder = this.holder;
        ListPickerAdapter.PickerItemViewHolder previousHolder = listPickerAdapter.selectedHolder;
        // With nothing selected yet there is nothing to clear; clicking the selected row again
        // clears it and then marks it again.
        if (previousHolder != null) {
            previousHolder.leftIndicator.setVisibility(View.GONE);
            listPickerAdapter.selectedHolder.radioButton.setImageResource(R.drawable.ic_radio_empty);
        }
        // For example choosing position 2 after position 0 clears row 0, sets selectedIndex to 2
        // and checks row 2.
        listPickerAdapter.selectedIndex = itemPosition;
        listPickerAdapter.selectedHolder = pickerItemViewHolder;
        pickerItemViewHolder.leftIndicator.setVisibility(View.VISIBLE);
        listPickerAdapter.selectedHolder.radioButton.setImageResource(R.drawable.ic_radio_check);
    }

    public RadioItemClickListener(ListPickerAdapter listPickerAdapter, int position, ListPickerAdapter.PickerItemViewHolder pickerItemViewHolder) {
        this.adapter = listPickerAdapter;
        this.position = position;
        this.holder = pickerItemViewHolder;
    }
}
