package com.obronex.casecontroller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.connection.BleConnectionManager;
import app.cache.request.DemoConnection;
import app.cache.request.DemoConnectionTest;
import app.casecontroller.CaseController;
import app.casecontroller.ConnectionHost;
import app.eventlog.IoChannelAdapter;
import app.eventlog.OptionListAdapter;
import app.eventlog.ValueListAdapter;
import app.locale.LanguageSetting;
import app.tracking.ActivityLifecycleTracker;
import app.util.AppHelper;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.GroupDescription;
import com.obronex.casecontroller.communication.cdf.IOType;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalSwitchButton;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The parameter screens on the demo controller: menu, quick setup, the editor, the I/O channels,
 * the list picker and controller info.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterScreensTest {
    /**
     * Parameter ids as the screens take them in the PARAMETER_ID extra and as settings.readValue
     * looks them up.
     */
    private static final long CUT_OUT = 1053499L, CASE_CLEANING = 1054361L, CONFIG_LOCK = 1048640L;

    /**
     * The demo connection's controller state, taken in setUp; tests check writes here rather than
     * on the screens.
     */
    private CaseController settings;

    @Before
    public void setUp() {
        // Saved before any screen starts, so that labels and dialog titles come out in English,
        // which the string assertions compare against.
        AppHelper.saveLanguageSetting(new LanguageSetting("en_US", true, true));
        // A new demo connection per test, so a value written by one test does not carry into the
        // next; assertions such as cut-out 0 rely on its starting values.
        App.setCurrentConnection(new DemoConnection(RuntimeEnvironment.getApplication()));
        settings = App.getCurrentConnection().getSettings();
    }

    @After
    public void tearDown() {
        // Leaves no connection behind; the next setUp installs its own.
        App.setCurrentConnection(null);
    }

    /** Runs the main looper until done: the demo answers from threads of its own. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds of real time, not a count of steps; each pass moves the
        // looper's clock 100 ms and sleeps 10 ms so the demo's threads can post replies. If the
        // condition already holds, the loop body never runs.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold at the deadline.
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass aims the given intent at the activity, so an intent taken from
        // getNextStartedActivity can be passed as is; setup takes the activity through create,
        // start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static EditParameterActivity editor(long parameterId) throws InterruptedException {
        return editor(new Intent().putExtra("PARAMETER_ID", parameterId));
    }

    private static EditParameterActivity editor(Intent intent) throws InterruptedException {
        EditParameterActivity editor = start(EditParameterActivity.class, intent);
        // The editor shows either an enumeration list or a number field once the parameter is
        // known; either one means it is ready.
        waitFor(() -> editor.enumSelection != null || editor.findViewById(R.id.parameter_value) != null);
        return editor;
    }

    /** The list's row at position, laid out. */
    private static View row(RecyclerView list, int position) {
        // A fixed 1080 by 8000 measure and layout makes the RecyclerView bind rows, even far down
        // a long list; without it findViewHolderForAdapterPosition returns null and itemView
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Finds a row by its name rather than by position, so the tests do not depend on list order.
     */
    private static int indexOf(List<OptionListAdapter.OptionItem> options, String name) {
        for (int i = 0; i < options.size(); i++) {
            if (name.equals(options.get(i).parameterName)) {
                return i;
            }
        }
        // A missing name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    private static void save(Activity activity) {
        // Idles first so that work posted by earlier steps has run before the right toolbar button
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.right_button).performClick();
    }

    private static String latestDialogTitle() {
        // Reads the title of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    private void write(long id, Object value) throws InterruptedException {
        // The write goes through the connection's request queue, so it completes on another
        // thread.
        App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(new ParameterValue(id, value)));
        // equals is type-sensitive: an Integer value matches only if readValue returns an Integer.
        waitFor(() -> value.equals(settings.readValue(id)));
    }

    @Test
    public void parameterMenuLeadsThroughGroupsToTheEditor() throws Exception {
        ParameterMenuActivity root = start(ParameterMenuActivity.class, new Intent());
        // The demo's root menu has two entries; a count of exactly 2 means the groups have loaded.
        waitFor(() -> root.adapter.options.size() == 2);
        row(root.recyclerView, indexOf(root.adapter.options, "Thermostat")).performClick();
        // Robolectric records the started activity instead of launching it, so the group screen is
        // started below by hand with the same intent.
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals("Thermostat", ((GroupDescription) next.getSerializableExtra("GROUP")).getText());

        // A group is shown by the same activity, started with the GROUP extra.
        ParameterMenuActivity group = start(ParameterMenuActivity.class, next);
        waitFor(() -> group.adapter.options.size() > 1);
        indexOf(group.adapter.options, "Cut-out temperature");
        // The switch heading the list shows settings on its right side, readouts on its left.
        ((HorizontalSwitchButton) row(group.recyclerView, 0).findViewById(R.id.switch_button)).setSide(HorizontalSwitchButton.SwitchSide.LEFT, false, true);
        // With the readouts side chosen, the air temperature row opens the editor for its own id.
        row(group.recyclerView, indexOf(group.adapter.options, "Air temperature")).performClick();
        Intent edit = shadowOf(group).getNextStartedActivity();
        assertEquals(EditParameterActivity.class.getName(), edit.getComponent().getClassName());
        // The -1 default makes a missing extra fail the assertion.
        assertEquals(1053472L, edit.getLongExtra("PARAMETER_ID", -1));
    }

    @Test
    public void aToolbarScreenListensToTheTransportOnceUntilItIsDestroyed() {
        // pause and resume after setup: resuming again must not register the screen a second time.
        ActivityController<QuickSetupActivity> screen = Robolectric.buildActivity(QuickSetupActivity.class).setup();
        screen.pause().resume();
        List<ConnectionHost.Callback> listeners = ((BleConnectionManager) App.transport).listeners;
        // Exactly one entry, not merely at least one.
        assertEquals(1, Collections.frequency(listeners, screen.get()));
        screen.pause().stop().destroy();
        // Once destroyed, the screen is gone from the transport's listeners.
        assertFalse(listeners.contains(screen.get()));
    }

    @Test
    public void quickSetupListsItsParametersAndOpensTheEditor() throws Exception {
        QuickSetupActivity quickSetup = start(QuickSetupActivity.class, new Intent());
        // The adapter is attached only once the parameters have arrived.
        waitFor(() -> quickSetup.recyclerView.getAdapter() != null);
        List<OptionListAdapter.OptionItem> options = ((OptionListAdapter) quickSetup.recyclerView.getAdapter()).options;
        assertEquals("Start", options.get(indexOf(options, "Main switch")).parameterValue);
        row(quickSetup.recyclerView, indexOf(options, "Case cleaning")).performClick();
        // A click on a quick setup row opens the editor for that row's parameter.
        assertEquals(CASE_CLEANING, shadowOf(quickSetup).getNextStartedActivity().getLongExtra("PARAMETER_ID", -1));
    }

    @Test
    public void editsANumberAndReadsBackTheWrittenValue() throws Exception {
        EditParameterActivity editor = editor(CUT_OUT);
        // The limits come from the lower and upper limit parameters, 0 and 10 on the demo.
        assertEquals("0.0 °C", ((TextView) editor.findViewById(R.id.min_value)).getText().toString());
        assertEquals("10.0 °C", ((TextView) editor.findViewById(R.id.max_value)).getText().toString());
        ((TextView) editor.findViewById(R.id.parameter_value)).setText("5,5");
        // The comma is accepted as a decimal separator: "5,5" is stored and later formatted as
        // "5.5".
        save(editor);
        // The editor finishes only after the write is confirmed, which happens on the demo's
        // threads.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("5.5", settings.getFormattedValue(CUT_OUT));
    }

    @Test
    public void picksAnEnumerationValue() throws Exception {
        EditParameterActivity editor = editor(CASE_CLEANING);
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        // Position 2 of the enumeration list reads "Cleaning"; picking it stores the value 2, not
        // the text.
        assertEquals("Cleaning", ((TextView) row(list, 2).findViewById(R.id.text)).getText().toString());
        row(list, 2).performClick();
        save(editor);
        waitFor(editor::isFinishing);
        assertEquals(2, settings.readValue(CASE_CLEANING));
    }

    @Test
    public void switchesAnOutputToManualAndSetsItsValue() throws Exception {
        Intent outputs = new Intent().putExtra("IO_TYPE", IOType.DO);
        InputOutputChannelActivity screen = start(InputOutputChannelActivity.class, outputs);
        // More than two items means items.get(2), used below, exists.
        waitFor(() -> screen.adapter.items.size() > 2);
        // Outputs are read-only until the main switch is set to Manual.
        assertFalse(screen.adapter.editable);
        // The main switch heads the list; its left third is "Manual" (-1), which unlocks the outputs.
        View mainSwitch = row(screen.recyclerView, 0).findViewById(R.id.main_switch);
        // A touch at x = 10 lands in the switch's left third; ACTION_DOWN alone is enough to
        // change its side.
        mainSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> screen.adapter.editable);
        // The switch's write reaches the controller as -1.
        assertEquals(-1, settings.readValue(1048586L));

        // DO1 drives the cooling valve, on at the start: its switch turns the manual override off.
        IoChannelAdapter.IoChannelItem cooling = screen.adapter.items.get(2);
        assertEquals("DO1", cooling.ioConfig.getPinName());
        // The click writes asynchronously, so the test waits for the first value and then checks
        // the second one, which is also 0.
        row(screen.recyclerView, 2).findViewById(R.id.settings_switch).performClick();
        // Integer.valueOf(0).equals stays false while the value is null or of another type.
        waitFor(() -> Integer.valueOf(0).equals(settings.readValue(1056073L)));
        assertEquals(0, settings.readValue(1057024L));

        // An analogue output has a value: its row opens the editor for it.
        InputOutputChannelActivity analogue = start(InputOutputChannelActivity.class, new Intent().putExtra("IO_TYPE", IOType.AO));
        // No touch is needed: the main switch is still on Manual from above, so the analogue
        // screen opens already editable.
        waitFor(() -> analogue.adapter.editable && analogue.adapter.items.size() > 2);
        row(analogue.recyclerView, 2).performClick();
        Intent edit = shadowOf(analogue).getNextStartedActivity();
        assertEquals(EditParameterActivity.class.getName(), edit.getComponent().getClassName());
        // The analogue output's row opens the editor for the parameter that holds its value.
        assertEquals(1053812L, edit.getLongExtra("PARAMETER_ID", -1));

        // Back on automatic the list is read-only: the same row opens nothing.
        View analogueSwitch = row(analogue.recyclerView, 0).findViewById(R.id.main_switch);
        // width - 10 is the switch's right end, which turns Manual off.
        analogueSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, analogueSwitch.getWidth() - 10, 10, 0));
        waitFor(() -> !analogue.adapter.editable);
        row(analogue.recyclerView, 2).performClick();
        // The earlier intent was already consumed by getNextStartedActivity, so null here means
        // this click started nothing.
        assertNull(shadowOf(analogue).getNextStartedActivity());
    }

    @Test
    public void anAnalogueOutputWithoutAnOverrideOpensNoEditor() throws Exception {
        // The controller's definition file as kept by the app: the analogue output has no override value.
        DemoConnectionTest.loadChangedDemo("Obronex", "", "\"OverrideVarIdx\":60", "\"OverrideVarIdx\":-1");
        // The demo connection is dropped so that the connection made below, which uses the changed
        // file, becomes the current one.
        App.setCurrentConnection(null);
        // Its AO1 drives the valve, as the demo's does.
        UiWait.connect().values.put(1056200L, 10);
        InputOutputChannelActivity analogue = start(InputOutputChannelActivity.class, new Intent().putExtra("IO_TYPE", IOType.AO));
        waitFor(() -> analogue.adapter.items.size() > 2);
        // The same x = 10 touch as above sets Manual, so the list becomes editable.
        row(analogue.recyclerView, 0).findViewById(R.id.main_switch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> analogue.adapter.editable);
        row(analogue.recyclerView, 2).performClick();
        // Even when editable, a row without an override value opens no editor.
        assertNull(shadowOf(analogue).getNextStartedActivity());
    }

    @Test
    public void aClosedIoScreenStopsObservingTheController() {
        // A baseline rather than zero, because the connection may already have observers of its
        // own.
        int observers = settings.countObservers();
        ActivityController<InputOutputChannelActivity> screen = Robolectric.buildActivity(InputOutputChannelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InputOutputChannelActivity.class).putExtra("IO_TYPE", IOType.DI)).setup();
        // The open screen adds exactly one observer.
        assertEquals(observers + 1, settings.countObservers());
        screen.pause().stop().destroy();
        // Destroying the screen brings the count back to the baseline.
        assertEquals(observers, settings.countObservers());
    }

    @Test
    public void listPickerReturnsThePickedItem() throws Exception {
        ListPickerActivity picker = start(ListPickerActivity.class, new Intent().putExtra("CONFIGURATION",
                new ListPickerActivity.PickerConfiguration("Units", "Done", new String[]{"bar", "psi"}, true, 0)));
        // Row 1 is "psi", the second of the given items.
        row(picker.findViewById(R.id.recycler_view), 1).performClick();
        save(picker);
        // The picker finishes straight away on save, with no wait, because it writes nothing to
        // the controller.
        assertTrue(picker.isFinishing());
        // The result carries the picked position, not the text.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("RESULT_POSITION", -1));
    }

    @Test
    public void controllerInfoShowsTheControllerAndItsVersions() throws Exception {
        ControllerInfoActivity info = start(ControllerInfoActivity.class, new Intent());
        waitFor(() -> info.infoList.getAdapter() != null);
        List<ValueListAdapter.ValueListItem> items = ((ValueListAdapter) info.infoList.getAdapter()).items;
        assertEquals("Controller model", items.get(2).leftText);
        assertEquals("Code number", items.get(3).leftText);
        assertEquals("Software version", items.get(4).leftText);
        // On the demo the software version row reads "1.70".
        assertEquals("1.70", items.get(4).rightText);
    }

    @Test
    public void quickSetupControllerInfoAndTheEditorReopenAfterTheBackgroundDisconnect() {
        ActivityController<QuickSetupActivity> quickSetup = Robolectric.buildActivity(QuickSetupActivity.class).setup();
        ActivityController<ControllerInfoActivity> info = Robolectric.buildActivity(ControllerInfoActivity.class).setup();
        ActivityController<EditParameterActivity> editor = Robolectric.buildActivity(EditParameterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditParameterActivity.class).putExtra("PARAMETER_ID", CUT_OUT)).setup();
        // The app goes to the background long enough for the connection to be dropped, then comes back.
        editor.pause().stop();
        info.pause().stop();
        quickSetup.pause().stop();
        // Advancing the clock by the tracker's delay lets its scheduled disconnect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityLifecycleTracker.DISCONNECT_DELAY));
        // The disconnect has cleared the current connection.
        assertNull(App.getCurrentConnection());
        quickSetup.start().resume();
        info.start().resume();
        editor.start().resume();
        // Gives the screens three seconds of looper time to react to the missing connection once
        // resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A screen that closed itself for lack of a connection would make this fail.
        assertFalse(quickSetup.get().isFinishing() || info.get().isFinishing() || editor.get().isFinishing());
    }

    @Test
    public void numbersOutsideTheLimitsAreRefusedAndBackAsksBeforeDiscarding() throws Exception {
        EditParameterActivity editor = editor(CUT_OUT);
        TextView value = editor.findViewById(R.id.parameter_value);
        // 20 is above the demo's upper limit of 10.
        value.setText("20");
        save(editor);
        assertEquals("Value out of range", latestDialogTitle());
        // OK puts the focus back on the value; nothing was written.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(value.hasFocus());
        // Still the starting 0: the refused value was never written.
        assertEquals(0, settings.readValue(CUT_OUT));

        // Back with an edited, unsaved value asks first instead of leaving.
        editor.onBackPressed();
        Dialog unsaved = ShadowDialog.getLatestDialog();
        assertEquals("Unsaved changes", latestDialogTitle());
        // The negative button discards the edit and leaves.
        unsaved.findViewById(R.id.negative_button).performClick();
        assertTrue(editor.isFinishing());
        // Discarding ends the editor with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void aNumberWithFixedLimitsOnlyIsEditedWithinThem() throws Exception {
        // The controller's CDF as the app keeps it after a download: the demo CDF with the cut-out
        // temperature's dynamic limits taken off, so only its own -50 and 50 apply.
        DemoConnectionTest.loadChangedDemo("Obronex", "", "\"DynMinIdx\":19,\"DynMaxIdx\":20", "\"DynMinIdx\":-1,\"DynMaxIdx\":-1");
        // The demo is dropped so that the connection made next loads the changed definition file.
        App.setCurrentConnection(null);
        UiWait.connect();

        // The editor is reached through the menus so that it gets the intent the group screen
        // builds.
        ParameterMenuActivity root = start(ParameterMenuActivity.class, new Intent());
        waitFor(() -> root.adapter.options.size() == 2);
        row(root.recyclerView, indexOf(root.adapter.options, "Thermostat")).performClick();
        ParameterMenuActivity group = start(ParameterMenuActivity.class, shadowOf(root).getNextStartedActivity());
        waitFor(() -> group.adapter.options.size() > 1);
        row(group.recyclerView, indexOf(group.adapter.options, "Cut-out temperature")).performClick();
        EditParameterActivity editor = editor(shadowOf(group).getNextStartedActivity());
        // Without dynamic limits, the parameter's own limits are shown.
        assertEquals("-50.0 °C", ((TextView) editor.findViewById(R.id.min_value)).getText().toString());
        assertEquals("50.0 °C", ((TextView) editor.findViewById(R.id.max_value)).getText().toString());
        ((TextView) editor.findViewById(R.id.parameter_value)).setText("60");
        // 60 passes the demo's range but not the fixed upper limit of 50.
        save(editor);
        assertEquals("Value out of range", latestDialogTitle());
    }

    @Test
    public void theConfigLockIsOpenedFirstOrRefusedToALowAccessLevel() throws Exception {
        // The configuration lock is closed through a real write before either edit.
        write(CONFIG_LOCK, 1);
        // The lock needs access level 2 to be opened.
        settings.setAccessLevel(1);
        // At access level 1 the lock cannot be opened, so the save is refused.
        EditParameterActivity refused = editor(CUT_OUT);
        ((TextView) refused.findViewById(R.id.parameter_value)).setText("5");
        save(refused);
        assertEquals("Access denied", latestDialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Still 0: nothing was written after the refusal.
        assertEquals(0, settings.readValue(CUT_OUT));

        // Level 3 is high enough to open the lock.
        settings.setAccessLevel(3);
        EditParameterActivity editor = editor(CUT_OUT);
        ((TextView) editor.findViewById(R.id.parameter_value)).setText("5");
        save(editor);
        // OK on this dialog opens the lock before the value is written.
        assertEquals("Configuration locked", latestDialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(editor::isFinishing);
        // The lock was opened (0) and the value written, formatted with one decimal as "5.0".
        assertEquals(0, settings.readValue(CONFIG_LOCK));
        assertEquals("5.0", settings.getFormattedValue(CUT_OUT));
    }
}
