/*
 * Walks AcceptConditionsActivity through ticking its two condition rows and pressing accept, then
 * checks the stored preference and the main screen that was started. Order matters: a press with
 * only the terms row ticked must start nothing and store nothing, so the privacy row is ticked
 * before the press that takes effect.
 */
package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.util.AppHelper;

import com.obronex.akconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcceptConditionsActivityTest {
    /** Accept does nothing until both conditions are ticked; then it is stored and the main screen starts in a new task. */
    @Test
    public void acceptingTheConditionsStoresItAndGoesOn() {
        AcceptConditionsActivity activity = Robolectric.buildActivity(AcceptConditionsActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().startsWith("Terms and conditions"));
        activity.findViewById(R.id.terms_row).performClick();
        activity.findViewById(R.id.accept_button).performClick();
        // Nothing was started; the preference is read with false as the default, so a key that was
        // never written also counts as not accepted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppHelper.getPreferences(activity).getBoolean("PREF_KEY_ACCEPTED_CONDITIONS", false));

        activity.findViewById(R.id.privacy_row).performClick();
        activity.findViewById(R.id.accept_button).performClick();
        // After the second tick the same button stores the flag as true.
        assertTrue(AppHelper.getPreferences(activity).getBoolean("PREF_KEY_ACCEPTED_CONDITIONS", false));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Together these flags start the main screen as the root of a new task with the old one
        // cleared, so going back does not return to this screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }
}
