/*
 * Turns the soft keyboard's Done action in the parameter editor into a call that applies the
 * entered value on EditParameterActivity.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obronex.casecontroller.activities.EditParameterActivity;

public final class EditorDoneListener implements TextView.OnEditorActionListener
{
    public final EditParameterActivity activity;

    public EditorDoneListener( EditParameterActivity parameter )
    {
        this.activity = parameter;
    }

    @Override
    public final boolean onEditorAction( TextView view, int imeAction, KeyEvent event )
    {
        // Other actions fall through untouched.
        if ( imeAction == EditorInfo.IME_ACTION_DONE )
        {
            activity.applyValue(false, 0);
        }

        // Returning false leaves the action unconsumed, so the framework's default handling for it
        // still runs after the value is applied.
        return false;
    }
}
