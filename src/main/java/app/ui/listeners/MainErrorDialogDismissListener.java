/*
 * Keeps a reference to a single Dialog and calls dismiss on it for every click it receives.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the error dialog on click.
 */
public final class MainErrorDialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public MainErrorDialogDismissListener( Dialog parameter )
    {
        this.dialog = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        dialog.dismiss();
    }
}
