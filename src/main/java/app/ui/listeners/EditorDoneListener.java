package app.ui.listeners;

import android.view.KeyEvent;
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
        EditParameterActivity activity = this.activity;

        // 6 is EditorInfo.IME_ACTION_DONE; other actions fall through untouched.
        if ( imeAction == 6 )
        {
            activity.applyValue(false, 0);
        }

        // Returning false lets the default editor handling run as well, such as closing the
        // keyboard.
        return false;
    }
}
