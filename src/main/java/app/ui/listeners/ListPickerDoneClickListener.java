/*
 * Done handler that defers entirely to ListPickerActivity.returnSelection, which decides what is
 * returned and how the picker closes; the clicked view is ignored.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ListPickerActivity;

/**
 * Returns the current picker selection to the caller.
 */
public final class ListPickerDoneClickListener implements View.OnClickListener {
    public final ListPickerActivity activity;

    public ListPickerDoneClickListener(ListPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnSelection();
    }
}
