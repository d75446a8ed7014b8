/*
 * Click handler for a passcode keypad key, shared by any key view it is attached to.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.obronex.casecontroller.activities.ConnectActivity;

public final class KeypadThreeListener implements View.OnClickListener
{
    public final ConnectActivity activity;

    public KeypadThreeListener( ConnectActivity parameter )
    {
        this.activity = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        // The key's own label is the digit appended, so the view must be a TextView or the cast
        // throws ClassCastException.
        this.activity.appendPasscodeDigit(((TextView)view).getText());
    }
}
