/*
 * Menu click handler on MainActivity that records an analytics event and then opens the backup
 * file management screen.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;

public final class OpenBackupFilesListener implements View.OnClickListener
{
    public final MainActivity activity;

    public OpenBackupFilesListener( MainActivity parameter )
    {
        this.activity = parameter;
    }

    @Override
    public final void onClick( View view )
    {
        MainActivity activity = this.activity;
        // The event is logged under the MENU category with no extra data, before navigation
        // starts.
        AnalyticsLogger.logEvent(LogCategory.MENU, "Open Manage Setting files", null);
        // The activity's slide helper is used instead of a plain startActivity, so the screen
        // opens with its transition.
        activity.startActivityWithSlide(new Intent(activity, ManageBackupFilesActivity.class));
    }
}
