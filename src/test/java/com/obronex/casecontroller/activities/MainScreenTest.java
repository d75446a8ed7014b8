/*
 * Drives the app's launcher, first-start intro and tabbed main screen under Robolectric, mostly
 * against a demo controller whose requests are all recorded. MainActivity keeps its tab fragments,
 * current screen, disconnect dialog and suppression flag in static fields, and App holds the
 * current connection statically, so freshStatics resets them before each test. settle and until
 * sit between a UI action and its assertions: the demo and the request queue run on threads of
 * their own, so the main looper is advanced in small steps with real sleeps until the expected
 * state shows. mainScreenWithDemo gives most tests a resumed main screen already showing demo
 * data.
 */
package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalSwitchButton;
import com.obronex.casecontroller.views.ScrollPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.connection.BleDevice;
import app.bluetooth.standin.StandInController;
import app.cache.request.DemoConnection;
import app.cache.request.DemoConnectionTest;
import app.casecontroller.CaseController;
import app.casecontroller.ConnectionHost;
import app.locale.LanguageSetting;
import app.tracking.AnalyticsLogger;
import app.ui.fragments.AbstractCaseFragment;
import app.ui.fragments.AlarmsFragment;
import app.ui.fragments.ControlsFragment;
import app.ui.fragments.DashboardFragment;
import app.ui.fragments.IoFragment;
import app.util.AppHelper;
import protocol.request.Request;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

/**
 * The launcher, first start and the main screen with its tabs, on the demo controller.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void freshStatics() {
        // These fields are static and outlive any one activity, so each test gets new fragments;
        // otherwise fragments and state from an earlier test's activity would still be held here.
        MainActivity.tabPages = new AbstractCaseFragment[]{new DashboardFragment(), new AlarmsFragment(), new ControlsFragment(), new IoFragment()};
        MainActivity.currentScreen = null;
        MainActivity.disconnectDialog = null;
        MainActivity.suppressDisconnect = false;
        // Left set, the previous test's connection would still be current when the next test
        // builds its activity.
        App.currentConnection = null;
    }

    /** Runs the main looper for the given time, letting the background threads it starts finish. */
    static void settle(long millis) {
        // Each 100 ms step sleeps 20 ms of real time so background threads can run, then advances
        // the main looper's clock by 100 ms. settle(500) makes five steps: about 100 ms of real
        // time and 500 ms of looper time. A millis below 100, such as 50, still makes one step;
        // zero or less makes none.
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Settles until the condition holds: the demo answers from threads of its own, so under load
     * this waits on a real-time deadline. */
    static void until(BooleanSupplier condition) {
        // The deadline is 20 seconds of real time measured with nanoTime, so a slow machine gets
        // more looper steps rather than a fixed count. When it passes, the loop stops with the
        // condition still false.
        for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) settle(100);
        // Checked once more after the loop, so a condition met on the last pass succeeds and a
        // timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    static String text(View root, int id) {
        // Unchecked cast: the id must name a TextView, or a subclass such as EditText, under root.
        // An id not found gives null and so a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The demo controller, noting each request it is sent. */
    static class RecordingDemo extends DemoConnection {
        /**
         * Synchronized because takeBatch adds from the demo's thread while the test thread reads.
         * Iteration still needs the explicit lock that written takes.
         */
        final List<Request> sent = Collections.synchronizedList(new ArrayList<>());

        RecordingDemo(Context context) {
            super(context);
        }

        @Override
        public Request takeBatch(ControllerDefinitionFile cdf) {
            Request request = super.takeBatch(cdf);
            // Recorded before it is returned, so every request the demo goes on to act on is
            // already listed.
            sent.add(request);
            return request;
        }

        /** The values written to the parameter, in order. */
        List<Object> written(long parameterId) {
            // Scans each recorded WriteParameterValuesRequest in the order it was taken and
            // collects the value of every entry with this id. A request writing the id twice
            // contributes twice. No write gives an empty list, which the tests treat as not sent
            // yet.
            List<Object> values = new ArrayList<>();
            // Iterating a synchronizedList needs its own lock, or an add from takeBatch during the
            // loop could throw ConcurrentModificationException.
            synchronized (sent) {
                for (Request request : sent) {
                    if (request instanceof WriteParameterValuesRequest) {
                        for (ParameterValue value : ((WriteParameterValuesRequest) request).parameters) {
                            if (value.parameterId == parameterId) values.add(value.value);
                        }
                    }
                }
            }
            return values;
        }
    }

    /** The main screen, then demo mode started as the app settings start it, and back to it. */
    static ActivityController<MainActivity> mainScreenWithDemo() {
        // A stored setting skips the first-start intro (see
        // firstStartAsksLanguageAndUnitsAndStoresThem); with this setting the dashboard shows °C.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the activity's start-up work finish before any connection exists.
        settle(500);
        // Set after setup, so the pause and resume below, standing for a trip to app settings and
        // back, are when the screen meets the new connection.
        App.setCurrentConnection(new RecordingDemo(main.get()));
        main.pause().resume();
        // A temperature of 2.1 on tabPages[0], the DashboardFragment set in freshStatics, marks
        // that the demo's first values have arrived.
        until(() -> "2.1".equals(text(MainActivity.tabPages[0].getView(), R.id.temperature)));
        return main;
    }

    @Test
    public void launcherOpensConditionsUntilAcceptedThenMainScreen() {
        // Started as Android starts it: the launcher intent resolved from the manifest, then create, start, resume.
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 1000 ms of looper time runs past the splash's delay.
        settle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AcceptConditionsActivity.class.getName(), next.getComponent().getClassName());
        // These flags make the conditions screen replace the whole task, so back cannot return to
        // the splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // Acceptance is simulated through the preference the splash reads. apply updates the
        // in-memory preferences at once, so the next splash sees it.
        AppHelper.getPreferences(App.instance).edit().putBoolean("PREF_KEY_ACCEPTED_CONDITIONS", true).apply();
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        // A splash left before its delay ends starts nothing.
        second.pause();
        settle(1000);
        // While paused, the splash has started nothing even after a full second of looper time.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        second.resume();
        settle(1000);
        // Resumed with conditions accepted, it goes straight to the main screen within the next
        // second.
        assertEquals(MainActivity.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intro page showing the given title. */
    static View page(ViewPager pager, String title) {
        // Searches only the pager's current children, the pages it has laid out, by the text of
        // their title view. A page not attached yet gives AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i), R.id.title))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void firstStartAsksLanguageAndUnitsAndStoresThem() {
        // Robolectric gives each test fresh preferences, so nothing is stored yet and the intro
        // must appear.
        assertNull(AppHelper.getLanguageSetting(App.instance));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // Language, then Celsius instead of the Fahrenheit offered for en_US, then psi as offered.
        page(pager, activity.getString(R.string.app_settings_language)).findViewById(R.id.positive_button).performClick();
        settle(500);
        View temperaturePage = page(pager, activity.getString(R.string.landing_temperature_title));
        ScrollPicker temperature = temperaturePage.findViewById(R.id.picker);
        // The temperature picker preselects position 1, the Fahrenheit offered for en_US. Position
        // 0 is Celsius, which is checked below as celsius being true.
        assertEquals(1, temperature.getSelectedPosition());
        temperature.setValue(0);
        temperaturePage.findViewById(R.id.positive_button).performClick();
        settle(500);
        page(pager, activity.getString(R.string.app_settings_units_pressure)).findViewById(R.id.positive_button).performClick();
        settle(500);
        // Confirming the third page closes the intro.
        assertFalse(intro.isShowing());
        LanguageSetting setting = AppHelper.getLanguageSetting(App.instance);
        assertEquals("en_US", setting.language);
        assertTrue(setting.celsius);
        // bar is false because psi was confirmed as offered.
        assertFalse(setting.bar);

        // Once stored, the main screen opens without the intro.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dashboardShowsTheDemoController() {
        MainActivity activity = mainScreenWithDemo().get();
        View dashboard = MainActivity.tabPages[0].getView();
        // The connected content is visible and filled from the demo: its status, 37% humidity, and
        // one active alarm counted on the tab bar.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.connected_content).getVisibility());
        assertEquals("°C", text(dashboard, R.id.temperature_unit));
        assertEquals("Normal regulation", text(dashboard, R.id.status));
        assertEquals("37%", text(dashboard, R.id.humidity_value));
        assertTrue(text(activity.findViewById(R.id.toolbar), R.id.subtitle).startsWith(activity.getString(R.string.demo_connection_title)));
        assertEquals("1", text(activity.findViewById(R.id.tabbar), R.id.alarms_count));
        // While the demo runs, the drawer's big red button offers to stop it;
        // stopDemoThenTapControls clicks this button.
        assertEquals(activity.getString(R.string.main_menu_button_stop_demo_mode), text(activity.findViewById(R.id.menu_drawer), R.id.big_red_button));
    }

    @Test
    public void tabsSwitchAndAlarmsListActiveAndPastAndClear() {
        MainActivity activity = mainScreenWithDemo().get();
        activity.findViewById(R.id.alarms_button).performClick();
        AlarmsFragment alarms = (AlarmsFragment) MainActivity.tabPages[1];
        // Three cleared alarms having loaded marks the alarms page as ready.
        until(() -> alarms.clearedAlarms.size() == 3);
        assertEquals(MainActivity.Screen.ALARMS, MainActivity.currentScreen);
        assertEquals(activity.getString(R.string.alarms_title), text(activity.findViewById(R.id.toolbar), R.id.title));
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(MainActivity.tabPages[0].isHidden());
        // The filter switch row, then the one active alarm.
        assertEquals(2, alarms.adapter.items.size());
        // Child 1 follows the filter switch row at child 0.
        assertEquals("Defrost sensor error", text(alarms.recyclerView.getChildAt(1), R.id.alarm_title));

        HorizontalSwitchButton filter = alarms.recyclerView.getChildAt(0).findViewById(R.id.horizontal_switch_alarm);
        assertEquals(activity.getString(R.string.filter_option_active_alarms), filter.leftTitle.getText().toString());
        assertEquals(activity.getString(R.string.filter_option_cleared_alarms), filter.rightTitle.getText().toString());
        // The right side of the switch lists cleared alarms: the switch row plus the three loaded
        // above gives 4 items.
        filter.setSide(HorizontalSwitchButton.SwitchSide.RIGHT, false, true);
        settle(500);
        assertEquals(4, alarms.adapter.items.size());
        // The clear button is hidden while cleared alarms are listed.
        assertEquals(View.GONE, alarms.clearAlarmsButton.getVisibility());
        // A past alarm shows its start and end, and opens its details.
        assertTrue(text(alarms.recyclerView.getChildAt(1), R.id.alarm_date).contains("  -  "));
        alarms.recyclerView.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.hasExtra("ALARM") && details.hasExtra("ALARM_DESCRIPTION"));

        // Back to active alarms, where the clear button is tapped next.
        filter.setSide(HorizontalSwitchButton.SwitchSide.LEFT, false, true);
        settle(500);
        alarms.clearAlarmsButton.performClick();
        settle(500);
        // The write is taken from the queue on a thread of its own, which may not have run yet.
        RecordingDemo demo = (RecordingDemo) App.currentConnection;
        until(() -> !demo.written(1054844L).isEmpty());
        // Exactly one write of 1 to the parameter the clear button writes: a single tap sends a
        // single request.
        assertEquals(Collections.singletonList(1), demo.written(1054844L));

        activity.findViewById(R.id.controls_button).performClick();
        settle(300);
        assertEquals(MainActivity.Screen.CONTROLS, MainActivity.currentScreen);
        // The alarms fragment is kept hidden, not destroyed, once another tab is shown.
        assertTrue(alarms.isHidden());
        activity.findViewById(R.id.dashboard_button).performClick();
        settle(300);
        assertEquals(activity.getString(R.string.dashboard_title), text(activity.findViewById(R.id.toolbar), R.id.title));
        assertFalse(MainActivity.tabPages[0].isHidden());
    }

    /**
     * Mimics typing into a field and leaving it: focus in, new text, focus out. settle then lets
     * whatever the screen does on leaving the field happen, a write or the out-of-range dialog.
     */
    static void edit(EditText field, String value) {
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
        settle(500);
    }

    @Test
    public void controlsWriteMainSwitchDefrostAndSetpointWithinItsRange() {
        MainActivity activity = mainScreenWithDemo().get();
        activity.findViewById(R.id.controls_button).performClick();
        settle(300);
        View controls = MainActivity.tabPages[2].getView();
        // The spinner disappearing marks that the controls page has finished loading.
        until(() -> controls.findViewById(R.id.spinner).getVisibility() == View.GONE);
        CaseController controller = App.getCurrentConnection().getSettings();

        // A tap on the left third of the main switch writes the first of its three values.
        View mainSwitch = controls.findViewById(R.id.main_switch);
        // Width/6 is the middle of the left third. For a 600 px wide switch, x = 100.
        float x = mainSwitch.getWidth() / 6f;
        mainSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        controls.findViewById(R.id.defrost_button).performClick();
        EditText setpoint = controls.findViewById(R.id.temperature_value);
        // A comma is accepted as the decimal separator: "4,5" is written as 4.5.
        edit(setpoint, "4,5");
        RecordingDemo demo = (RecordingDemo) App.currentConnection;
        // Waits on the last action; the assertions below then expect the two earlier writes to be
        // recorded already.
        until(() -> !demo.written(1053499L).isEmpty());
        // The expected main switch value is element 0 of the values in the definition file's
        // enumeration for that parameter, the left third tapped above.
        assertEquals(Collections.singletonList(controller.definitionFile.getEnumerationFromParameter(1048586L).getValues(controller)[0].getValue()), demo.written(1048586L));
        assertEquals(Collections.singletonList(1), demo.written(1054860L));
        // Read through Number, so a boxed Float or Double both pass, with a 0.001 tolerance.
        assertEquals(4.5f, ((Number) demo.written(1053499L).get(0)).floatValue(), 0.001f);
        // The demo applies the write 200 ms after taking it: a refused value is replaced by the controller's.
        until(() -> "4.5°C".equals(controller.getDisplayText(1053499L)));

        // Out of the controller's range: the dialog tells the range and nothing is written.
        edit(setpoint, "99");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialogs_out_of_bounds_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String range = ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString();
        // The message is split at its first %1 placeholder. The subtitle must begin with the text
        // before it and contain no % left unfilled.
        assertTrue(range.startsWith(activity.getString(R.string.dialogs_out_of_bounds_message).split("%1")[0]) && !range.contains("%"));
        // 2.5 s of looper time gives any late write a chance to appear before checking that none
        // was made.
        settle(2500);
        assertEquals(1, demo.written(1053499L).size());
        // The field goes back to the controller's current value with its unit.
        assertEquals("4.5°C", setpoint.getText().toString());

        // Shown again once the demo has stopped: the switch and the defrost button have nothing to write to.
        activity.findViewById(R.id.dashboard_button).performClick();
        settle(300);
        stopDemoThenTapControls(activity);
        // 5/6 of the width is the middle of the right third.
        mainSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mainSwitch.getWidth() * 5 / 6f, 10, 0));
        controls.findViewById(R.id.defrost_button).performClick();
        settle(300);
    }

    @Test
    public void theDefrostButtonTakesNoTapOnceItsActionMayNotBeWritten() throws Exception {
        // The controller's definition file as kept by the app: stopping a defrost needs access level 4, above the 3 granted.
        DemoConnectionTest.loadChangedDemo("Obronex", "", "\"TextIdx\":48,", "\"TextIdx\":48,\"AccLevelW\":4,");
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        // The returned controller exposes a values map the test can change and read directly.
        StandInController controller = UiWait.connect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        activity.findViewById(R.id.controls_button).performClick();
        settle(300);
        View controls = MainActivity.tabPages[2].getView();
        until(() -> controls.findViewById(R.id.spinner).getVisibility() == View.GONE);
        // The controller starts a defrost of its own: the button turns to a stop the app may not write.
        controller.values.put(1056772L, 1);
        TextView defrost = controls.findViewById(R.id.defrost_button);
        until(() -> activity.getString(R.string.controls_defrost_stop).equals(defrost.getText().toString()));
        defrost.performClick();
        settle(500);
        // The parameter the button writes never received a value, so the tap sent nothing.
        assertFalse(controller.values.containsKey(1054860L));
    }

    /** Stops the demo from the drawer, then taps the Controls tab as if that tap came in before the not-connected overlay covered it. */
    static void stopDemoThenTapControls(MainActivity activity) {
        // While the demo runs this button stops it. The wait covers both the connection going away
        // and the dashboard showing its disconnected content.
        activity.findViewById(R.id.big_red_button).performClick();
        until(() -> App.getCurrentConnection() == null && MainActivity.tabPages[0].getView().findViewById(R.id.disconnected_content).getVisibility() == View.VISIBLE);
        // performClick bypasses touch dispatch, so the tab is reached even where an overlay would
        // block a real touch.
        activity.findViewById(R.id.controls_button).performClick();
        settle(300);
        assertEquals(MainActivity.Screen.CONTROLS, MainActivity.currentScreen);
    }

    @Test
    public void controlsFirstShownWithoutAControllerAreSetUpForTheNextOne() {
        ActivityController<MainActivity> main = mainScreenWithDemo();
        MainActivity activity = main.get();
        stopDemoThenTapControls(activity);
        // A unit changed in the app settings refreshes the pages' texts; then the Dashboard tab.
        activity.findViewById(R.id.app_settings_button).performClick();
        // Returns RESULT_OK for the app settings request, the result this test uses to stand for a
        // unit changed there.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.dashboard_button).performClick();
        settle(300);

        // A new demo connection, taken up on resume as in mainScreenWithDemo.
        App.setCurrentConnection(new RecordingDemo(activity));
        main.pause().resume();
        activity.findViewById(R.id.controls_button).performClick();
        View controls = MainActivity.tabPages[2].getView();
        until(() -> controls.findViewById(R.id.spinner).getVisibility() == View.GONE);
        // Although first shown without a controller, the controls page fills in the new demo's
        // setpoint.
        assertEquals("0.0°C", ((TextView) controls.findViewById(R.id.temperature_value)).getText().toString());
    }

    @Test
    public void unexpectedDisconnectShowsItsDialogAndReconnectOpensConnect() {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        // The transport reports a lost controller while the screen is paused: the dialog waits.
        main.pause();
        // The adapter's remote device must have the same address the BleDevice is given.
        BleDevice device = new BleDevice("00:11:22:33:44:55", -50, "Case 7", 3, 2, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Iterates a copy, so the loop stays valid if a listener leaves the list during its
        // callback.
        for (ConnectionHost.Callback listener : new ArrayList<>(((BleConnectionManager) App.transport).listeners)) {
            listener.onDisconnected("Case 7", device, 1234);
        }
        settle(300);
        // While paused the screen shows no dialog; it appears only after resume.
        assertNull(MainActivity.disconnectDialog);
        main.resume();
        settle(300);
        assertTrue(MainActivity.disconnectDialog.isShowing());
        MainActivity.disconnectDialog.findViewById(R.id.positive_button).performClick();
        assertFalse(MainActivity.disconnectDialog.isShowing());
        Intent connect = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55", connect.getStringExtra("DEVICE_ID"));
        // The connect screen receives the lost device's address and the passcode passed with the
        // event.
        assertEquals(1234, connect.getIntExtra("PASSCODE", 0));
    }

    /** The transport tells its listeners that the controller Case 7 was lost. */
    static void reportLostController() {
        BleDevice device = new BleDevice("00:11:22:33:44:55", -50, "Case 7", 3, 2, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        for (ConnectionHost.Callback listener : new ArrayList<>(((BleConnectionManager) App.transport).listeners)) {
            listener.onDisconnected("Case 7", device, 1234);
        }
        settle(300);
    }

    @Test
    public void aRecreatedMainScreenLeavesNothingOfTheOldOneBehind() {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        List<ConnectionHost.Callback> listeners = ((BleConnectionManager) App.transport).listeners;
        main.pause().resume().pause().resume();
        // After two pause and resume cycles the activity is registered exactly once.
        assertEquals(1, Collections.frequency(listeners, main.get()));
        reportLostController();
        MainActivity.disconnectDialog.findViewById(R.id.negative_button).performClick();

        MainActivity old = main.get();
        main.recreate();
        settle(300);
        // The old activity must have left the transport's listeners and have no poll pending on
        // its handler.
        assertFalse(listeners.contains(old));
        assertFalse(old.handler.hasCallbacks(old.pollRunnable));
        // The next lost controller shows a dialog of the new screen.
        reportLostController();
        assertTrue(MainActivity.disconnectDialog.isShowing());
        // The dialog's context wraps the new activity, so it belongs to the current screen.
        assertSame(main.get(), ((ContextWrapper) MainActivity.disconnectDialog.getContext()).getBaseContext());
    }

    @Test
    public void aConnectionEventDuringTheDemoLeavesAnalyticsOff() {
        mainScreenWithDemo();
        // Analytics stays off during the demo, even after a lost-controller event has reached the
        // listeners.
        assertFalse(AnalyticsLogger.enabled);
        reportLostController();
        assertFalse(AnalyticsLogger.enabled);
    }

    @Test
    public void demoStartedFromAppSettingsShowsOnTheMainScreenAndTheDrawerStopsIt() {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        MainActivity activity = main.get();
        activity.findViewById(R.id.app_settings_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // Paused as leaving for the settings screen would pause it.
        main.pause();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class, request.intent).setup().get();
        // With no controller connected, app settings offer the demo.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.demo_button_background).getVisibility());
        settings.findViewById(R.id.demo_button).performClick();
        until(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The settings result is delivered to the main screen by hand; the resume that follows
        // lets it take up the demo.
        shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        main.resume();
        until(() -> "2.1".equals(text(MainActivity.tabPages[0].getView(), R.id.temperature)));
        assertTrue(text(activity.findViewById(R.id.toolbar), R.id.subtitle).startsWith(activity.getString(R.string.demo_connection_title)));

        // Stopping the demo from the drawer is no unexpected disconnect.
        activity.findViewById(R.id.big_red_button).performClick();
        until(() -> App.getCurrentConnection() == null && MainActivity.tabPages[0].getView().findViewById(R.id.disconnected_content).getVisibility() == View.VISIBLE);
        // No disconnect dialog: a stop from the drawer does not count as an unexpected disconnect.
        assertNull(MainActivity.disconnectDialog);
        assertEquals(activity.getString(R.string.dashboard_subtitle_disconnected), text(activity.findViewById(R.id.toolbar), R.id.subtitle));
    }

    @Test
    public void menuNeedsAControllerAndBackLeavesTheTabThenDisconnects() {
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        // Without a connection, none of these menu entries starts an activity.
        for (int entry : new int[]{R.id.graph_button, R.id.quick_setup_button, R.id.parameter_menu_button, R.id.event_log_button, R.id.controller_info_button}) {
            main.get().findViewById(entry).performClick();
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        App.setCurrentConnection(new DemoConnection(main.get()));
        main.pause().resume();
        settle(1000);
        MainActivity activity = main.get();
        activity.findViewById(R.id.alarms_button).performClick();
        settle(300);
        // The first back leaves the alarms tab for the dashboard and keeps the demo connected. The
        // second back, on the dashboard, ends the connection and finishes the activity.
        activity.onBackPressed();
        settle(300);
        assertEquals(MainActivity.Screen.DASHBOARD, MainActivity.currentScreen);
        assertTrue(App.getCurrentConnection() instanceof DemoConnection);
        activity.onBackPressed();
        assertNull(App.getCurrentConnection());
        assertTrue(activity.isFinishing());
    }
}
