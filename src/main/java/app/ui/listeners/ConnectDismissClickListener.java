/*
 * Backs out of ConnectActivity. It closes the given dialog at once, raises the activity's exiting
 * flag, and posts a delayed finish with a slide-to-bottom exit animation.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

public final class ConnectDismissClickListener implements View.OnClickListener {
    public final ConnectActivity activity;
    public final Dialog dialog;

    public ConnectDismissClickListener(ConnectActivity activity, Dialog dialog) {
        this.activity=activity;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The flag is set straight away, while finish waits for the posted runnable, so for that
        // second the activity is still alive with exiting already true.
        activity.exiting = true;
        // Finish is delayed by 1000 ms on the main looper; the slide-out is set right after it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.finish();
            activity.overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
        }, 1000L);
    }
}
