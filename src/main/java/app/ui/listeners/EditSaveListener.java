/*
 * Save button handler: each click asks the activity to apply the edited value, always passing
 * false and 0.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.EditParameterActivity;

public final class EditSaveListener implements View.OnClickListener {
    public final EditParameterActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.applyValue(false, 0);
    }

    public EditSaveListener(EditParameterActivity activity) {
        this.activity = activity;
    }
}
