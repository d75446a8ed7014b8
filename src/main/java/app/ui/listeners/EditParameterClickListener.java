/*
 * On click, calls EditParameterActivity.applyValue with false and 0, whichever view was tapped;
 * how those arguments are used is decided inside applyValue.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.EditParameterActivity;

public final class EditParameterClickListener implements View.OnClickListener {
    public final EditParameterActivity activity;

    public EditParameterClickListener(EditParameterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        activity.applyValue(false, 0);
    }
}
