/*
 * Holds one Dialog and dismisses it when any view it is attached to is clicked, with no other side
 * effect.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the low access level dialog on click.
 */
public final class LowAccessLevelDismissListener implements View.OnClickListener
{
    public final Dialog dialog;

    public LowAccessLevelDismissListener( Dialog parameter )
    {
        this.dialog = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        dialog.dismiss();
    }
}
