package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.ListPickerActivity;

/**
 * Despite the name, returns the current picker selection to the caller.
 */
public final class ListPickerRefreshClickListener implements View.OnClickListener {
    public final ListPickerActivity activity;

    public ListPickerRefreshClickListener(ListPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnSelection();
    }
}
