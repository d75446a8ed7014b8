/*
 * Opens AppSettingsActivity, waits through UiWait for its five-row list, and clicks rows to check
 * which picker or text screen is started. Picker answers are fed back with receiveResult and a
 * RESULT_POSITION extra. The tests then check the stored LanguageSetting, the row text and, with a
 * demo connected, the controller's units. setUp stores English, Celsius and bar before each test,
 * and tearDown clears the connection the unit test sets on App, so that shared state does not
 * carry into the next test.
 */
package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.request.DemoConnection;
import app.casecontroller.CaseController;
import app.locale.LanguageSetting;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * App settings: the rows are language, temperature unit, pressure unit, licenses, terms and
 * privacy; pickers come back through onActivityResult as ListPickerActivity returns them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {
    /**
     * Set by openSettings, which each test calls before using this field.
     */
    private AppSettingsActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
    }

    @After
    public void tearDown() {
        App.setCurrentConnection(null);
    }

    private View openSettings(int row) throws InterruptedException {
        activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The list is filled after setup, so the test waits until the adapter is set and holds all
        // five rows.
        UiWait.until(() -> activity.recyclerView.getAdapter() != null && activity.recyclerView.getAdapter().getItemCount() == 5);
        return UiWait.row(activity.recyclerView, row);
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void languageListOffersTheSupportedLocales() throws InterruptedException {
        View row = openSettings(0);
        assertEquals("English (United States)", value(row));
        row.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The three pickers use request codes 1, 2 and 3 for language, temperature and pressure,
        // as checked in these tests.
        assertEquals(1, picker.requestCode);
        ListPickerActivity.PickerConfiguration configuration = (ListPickerActivity.PickerConfiguration) picker.intent.getSerializableExtra("CONFIGURATION");
        // Only one locale is offered, so position 0 is both the current selection and the only
        // choice.
        assertArrayEquals(new String[]{"English (United States)"}, configuration.items);
        assertEquals(0, configuration.selectedPosition);

        // receiveResult delivers the answer to onActivityResult as if ListPickerActivity had
        // returned position 0.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_POSITION", 0));
        assertEquals("en_US", AppHelper.getLanguageSetting(activity).language);
    }

    /** With the demo connected, the new unit is stored, shown in the list and used by the controller. */
    @Test
    public void unitChangeIsStoredAndShown() throws InterruptedException {
        DemoConnection demo = new DemoConnection(RuntimeEnvironment.getApplication());
        App.setCurrentConnection(demo);
        View row = openSettings(1);
        // With a connection set, the demo button's background is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.demo_button_background).getVisibility());
        assertEquals("Celsius (°C)", value(row));
        row.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        assertArrayEquals(new String[]{"Celsius (°C)", "Fahrenheit (°F)"}, ((ListPickerActivity.PickerConfiguration) picker.intent.getSerializableExtra("CONFIGURATION")).items);

        // Position 1 is Fahrenheit in the items just checked; only the Celsius flag changes, and
        // bar stays set.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_POSITION", 1));
        assertFalse(AppHelper.getLanguageSetting(activity).celsius);
        assertTrue(AppHelper.getLanguageSetting(activity).bar);
        // The demo's controller already has the new unit when receiveResult returns, while the row
        // text only updates later, hence the wait on the next line.
        assertEquals(CaseController.TemperatureUnit.FAHRENHEIT, demo.getSettings().temperatureUnit);
        UiWait.until(() -> "Fahrenheit (°F)".equals(value(UiWait.row(activity.recyclerView, 1))));
        // the main screen sets its texts again when data comes back
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());

        // Row 2 is the pressure picker; position 1 there turns bar off and sets the controller to
        // psi.
        UiWait.row(activity.recyclerView, 2).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_POSITION", 1));
        assertFalse(AppHelper.getLanguageSetting(activity).bar);
        assertEquals(CaseController.PressureUnit.PSI, demo.getSettings().pressureUnit);
    }

    @Test
    public void licenseAndTermsTextsOpen() throws InterruptedException {
        // Row 3 starts the license list with a plain start, not for a result.
        openSettings(3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the recorded intent itself, so the next screen is built from
        // it by hand.
        LicenseActivity licenses = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        RecyclerView list = licenses.findViewById(R.id.recycler_view);
        // Four entries; the last one, row 3, is the entry whose text is opened.
        assertEquals(4, list.getAdapter().getItemCount());
        UiWait.row(list, 3).performClick();
        Intent text = shadowOf(licenses).getNextStartedActivity();
        assertEquals("Rhino", text.getStringExtra("TITLE"));
        assertTrue(text.getStringExtra("TEXT").contains("Mozilla Public License"));

        // Row 4 is terms and privacy, shown in a TextActivity whose title is set only after it
        // starts, hence the wait.
        UiWait.row(activity.recyclerView, 4).performClick();
        text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        TextActivity terms = Robolectric.buildActivity(TextActivity.class, text).setup().get();
        UiWait.until(() -> "Terms and privacy".equals(terms.getTitle().toString()));
        assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().startsWith("Terms and conditions"));
    }
}
