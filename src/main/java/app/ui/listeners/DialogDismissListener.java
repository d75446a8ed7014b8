package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obronex.casecontroller.activities.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        // Only the dialog is dismissed. The drawer layout it reads is left unused.
        Dialog dialog = this.dialog;
        DrawerLayout drawerLayout = MainActivity.drawerLayout;
        dialog.dismiss();
    }

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
