/*
 * Opens the license screen from app settings with no extras; the license screen slides in from the
 * right while settings slides out to the left.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.LicenseActivity;

public final class LicenseClickListener implements View.OnClickListener {
    public final AppSettingsActivity activity;

    public LicenseClickListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        Intent intent = new Intent(activity, LicenseActivity.class);
        activity.startActivity(intent);
        // This call sits directly after startActivity so that the transition applies to this
        // launch.
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }
}
