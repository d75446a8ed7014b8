/*
 * Runnable that ends a fade step on the edit parameter screen. It makes the given view
 * transparent, reveals the value and unit views, and puts a save text button wired to
 * EditSaveListener in the toolbar.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;

/**
 * Hide the given view, show the parameter value and the save button.
 */
public final class EditParameterFadeRunnable implements Runnable {
    public final EditParameterActivity activity;
    public final View view;

    public EditParameterFadeRunnable(EditParameterActivity actActivity, View actView) {
        activity = actActivity;
        view = actView;
    }

    @Override
    public void run() {
        // Alpha 0 hides the view visually while it keeps its place in the layout.
        view.setAlpha(0);
        activity.findViewById(R.id.parameter_value).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.parameter_value_unit).setVisibility(View.VISIBLE);
        activity.showRightTextButton(R.layout.toolbar_right_text_button, activity.getString(R.string.edit_parameter_save_button),
                new EditSaveListener(activity));
    }
}
