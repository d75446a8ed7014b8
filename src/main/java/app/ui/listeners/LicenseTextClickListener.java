/*
 * Each instance carries one title and body pair, fixed at construction, and opens the shared text
 * viewer with it from the license screen. The viewer slides in from the right.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.LicenseActivity;
import com.obronex.casecontroller.activities.TextActivity;

public final class LicenseTextClickListener implements View.OnClickListener {
    public final LicenseActivity activity;
    public final String title;
    public final String text;

    public LicenseTextClickListener(LicenseActivity activity, String title, String text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        LicenseActivity activity = this.activity;
        String title = this.title;
        String text = this.text;
        Intent intent = new Intent(activity, TextActivity.class);
        // TextActivity has to read the "TITLE" and "TEXT" keys, and TermsAndPrivacyClickListener
        // sends the same pair.
        intent.putExtra("TITLE", title);
        intent.putExtra("TEXT", text);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }
}
