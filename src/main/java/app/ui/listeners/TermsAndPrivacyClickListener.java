/*
 * Shows the terms and privacy text from app settings. It reads the raw toc resource into a string,
 * starts the shared text viewer with that string as "TEXT" and a localized "TITLE", then slides
 * the viewer in.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AppSettingsActivity;
import com.obronex.casecontroller.activities.TextActivity;

import app.analytics.AnalyticsEvent;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

public final class TermsAndPrivacyClickListener implements View.OnClickListener {
    public final AppSettingsActivity activity;

    public TermsAndPrivacyClickListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        String title = activity.getString(R.string.app_settings_terms_and_privacy);
        String text = AppHelper.readRawText(activity, R.raw.toc);
        Intent intent = new Intent(activity, TextActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TEXT", text);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        // The T_AND_P screen event is logged against the settings activity, only after the launch
        // has been requested.
        AnalyticsLogger.logScreen(activity, AnalyticsEvent.T_AND_P);
    }
}
