package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the drawer dialog on click.
 */
public final class MainDrawerDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public MainDrawerDismissListener( Dialog parameter )
    {
        this.dialog = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        Dialog dialog = this.dialog;
        dialog.dismiss();
    }
}
