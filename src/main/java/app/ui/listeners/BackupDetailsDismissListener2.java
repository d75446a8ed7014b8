package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the backup details dialog on click.
 */
public final class BackupDetailsDismissListener2 implements View.OnClickListener
{
    public final Dialog dialog;

    public BackupDetailsDismissListener2( Dialog parameter )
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
