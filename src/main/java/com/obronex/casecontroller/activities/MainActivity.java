/*
 * Hosts the main screen: four tab fragments (dashboard, alarms, controls, IO), a side drawer menu,
 * and the reactions to connection events from the BLE transport. onCreate fits the toolbar and tab
 * bar to the system insets and wires the drawer buttons. It also opens the intro, CRC or
 * disconnect dialog when the launch intent asks for one. onResume registers the activity as a
 * transport listener, replays a disconnect that arrived while it was paused, and starts attaching
 * observers on a background thread. updateSession posts a UI refresh and restarts a 2-second poll
 * that requests the alarm count and visibility parameters while the activity is resumed. Much of
 * the state is static, so it outlives one activity instance and is shared by every instance.
 */
package com.obronex.casecontroller.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.MainTabStyleRunnable;
import app.ui.listeners.MainActivityUpdateRunnable;
import app.ui.listeners.MainOpenGraphClick;
import app.ui.listeners.MainOpenParameterMenuClick;
import app.ui.listeners.MainActivityObserver;
import app.ui.listeners.TestBleClickListener;
import app.ui.listeners.MainMenuOpenClickListener;
import app.ui.listeners.AttachObserversRunnable;
import app.ui.listeners.MainViewUpdateRunnable;
import app.ui.listeners.OpenSettingsClickListener;
import app.ui.listeners.MainSignalObserver;
import app.ui.listeners.DisconnectDialogCloseListener;
import app.ui.listeners.ReconnectClickListener;
import app.ui.listeners.ShowFragmentRunnable;
import app.ui.listeners.MainMenuQuickSetupListener;
import app.ui.listeners.MainMenuControllerInfoListener;
import app.ui.listeners.MainMenuEventLogListener;
import app.ui.listeners.MainDrawerListener;
import app.ui.listeners.OpenBackupFilesListener;
import app.ui.listeners.MainErrorDialogDismissListener;
import app.eventlog.IntroPagerAdapter;
import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.connection.BleDevice;
import app.cache.request.DemoConnection;
import protocol.request.ReadParameterValuesRequest;
import app.ui.fragments.AbstractCaseFragment;
import app.ui.fragments.AlarmsFragment;
import app.ui.fragments.ControlsFragment;
import app.ui.fragments.DashboardFragment;
import app.ui.fragments.IoFragment;
import app.locale.LanguageSetting;
import app.analytics.AnalyticsEvent;
import app.analytics.LogCategory;
import app.tracking.AnalyticsLogger;
import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.Parameter;
import app.casecontroller.ParameterId;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observer;
import java.util.UUID;

/**
 * Main screen host: implements ConnectionHost.Callback, so it only hears connection events between
 * onResume, which adds it to the transport listeners, and the back-press exit or onDestroy, which
 * remove it.
 */
public class MainActivity extends AppCompatActivity implements ConnectionHost.Callback {

    /**
     * Holds one fragment per tab, indexed by Screen.tabIndex. Because the array is static, the
     * same fragment objects are reused by every activity instance. Index 0 must stay the
     * DashboardFragment, since startActivityWithSlide casts it to that type.
     */
    public static AbstractCaseFragment[] tabPages = {new DashboardFragment(), new AlarmsFragment(), new ControlsFragment(), new IoFragment()};

    /**
     * Maps each tab to its slot in tabPages; for example, IO has tabIndex 3, which selects the
     * IoFragment.
     */
    public enum Screen {
        DASHBOARD(0),
        ALARMS(1),
        CONTROLS(2),
        IO(3);

        public final int tabIndex;

        Screen(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    /**
     * Holds an unexpected disconnect that arrived while the activity was not resumed; onResume
     * shows its dialog and then clears it.
     */
    public static PendingDisconnect pendingDisconnect;

    /**
     * Set just before a deliberate disconnect so onDisconnected does not treat the resulting null
     * connection as unexpected; onDisconnected resets it to false after each call.
     */
    public static boolean suppressDisconnect = false;
    /**
     * Created lazily by showDisconnectDialog and reused by later calls; onDestroy dismisses it and
     * resets it to null.
     */
    public static Dialog disconnectDialog;
    /**
     * selectScreen and onBackPressed compare against this value. It is null after a back-press
     * exit, so a later selectScreen posts a fragment switch for any screen.
     */
    public static Screen currentScreen;
    /**
     * Set by onError and shown once, as an extra message dialog, the next time
     * showDisconnectDialog actually shows; it is cleared after that.
     */
    public static String errorMessage;
    /**
     * True from onResume until onPause. It decides whether the poll sends requests and whether a
     * disconnect is shown at once or deferred.
     */
    public static boolean isResumed = false;
    public static DrawerLayout drawerLayout;
    public static FragmentManager fragmentManager;

    public Locale currentLocale;
    /**
     * Created without a looper argument, so it is tied to the looper of the thread that builds the
     * activity; pollRunnable runs on it.
     */
    public Handler handler = new Handler();
    /**
     * Reposts itself every 2000 ms whether or not it sent anything. It only enqueues reads while
     * the activity is resumed and the connection has settings. updateSession and onDestroy remove
     * pending posts so that one chain stays alive at most.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isResumed && App.getCurrentConnection() != null && App.getCurrentConnection().getSettings() != null) {
                // NO_OF_ALARMS is the same value updateTabBar reads as the alarm count.
                App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new long[]{ParameterId.NO_OF_ALARMS.registerCode}),
                        new ReadParameterValuesRequest(App.getCurrentConnection().getSettings().definitionFile.getVisibilityParameters())
                );
            }
            // Rescheduling happens even while paused, so the chain keeps ticking, sending nothing,
            // until onDestroy removes it.
            handler.postDelayed(pollRunnable, 2000);
        }
    };
    public final Observer connectionObserver = new MainSignalObserver(this);

    /**
     * Registered in onCreate and unregistered in onDestroy. Only the turning-off state has an
     * effect: it disconnects the current connection unless that connection is a DemoConnection.
     */
    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches no case and so does
                // nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (App.getCurrentConnection() != null && !(App.getCurrentConnection() instanceof DemoConnection)) {
                            App.getCurrentConnection().disconnect();
                        }

                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };
    public Observer controllerObserver = new MainActivityObserver(this);

    /**
     * Also copies the title into the custom toolbar's title view when both the toolbar and the
     * view exist, since that toolbar shows the text.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        View toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(titleId);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored statically so code without an activity reference can reach the fragment manager.
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_main);
        // The status bar is transparent, so the toolbar draws behind it and is padded down by the
        // top inset.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(android.R.color.transparent));
        View toolbar = this.findViewById(R.id.toolbar);
        toolbar.setPadding(0, AppHelper.getTopInset(this), 0, 0);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // The toolbar grows by the same inset that it is padded with. For example, a 150 px
        // toolbar_height and a 60 px inset give a 210 px toolbar, which leaves 150 px below the
        // padding.
        lp.height = toolbarHeight + AppHelper.getTopInset(this);
        toolbar.setLayoutParams(lp);
        // The light status bar flag applies only when there is no connection at creation time.
        toolbar.setSystemUiVisibility((App.getCurrentConnection() != null ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));

        /*Tabbar*/
        View tabbar = this.findViewById(R.id.tabbar);
        ConstraintLayout.LayoutParams tabbarlp = (ConstraintLayout.LayoutParams) tabbar.getLayoutParams();
        // The bottom margin equals the bottom inset, so the tab bar sits above the navigation bar.
        tabbarlp.bottomMargin = AppHelper.getBottomInset(this);
        tabbar.setLayoutParams(tabbarlp);

        /*Drawerlayout*/
        drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.charcoal_grey_70));

        /*Open menu buttons*/
        this.findViewById(R.id.toolbar).findViewById(R.id.drawer_button).setOnClickListener(new MainMenuOpenClickListener(this));
        drawerLayout.addDrawerListener(new MainDrawerListener(this, this.findViewById(R.id.main_content)));

        /*Graph Button*/

        drawerLayout.findViewById(R.id.graph_button).setOnClickListener(new MainOpenGraphClick(this));

        /*Settings and Files*/
        drawerLayout.findViewById(R.id.manage_setting_files_button).setOnClickListener(new OpenBackupFilesListener(this));

        /*Controller info*/
        drawerLayout.findViewById(R.id.controller_info_button).setOnClickListener(new MainMenuControllerInfoListener(this));

        /*Quick setup*/
        drawerLayout.findViewById(R.id.quick_setup_button).setOnClickListener(new MainMenuQuickSetupListener(this));

        /*Parameter menu*/
        drawerLayout.findViewById(R.id.parameter_menu_button).setOnClickListener(new MainOpenParameterMenuClick(this));

        /*Event log*/
        drawerLayout.findViewById(R.id.event_log_button).setOnClickListener(new MainMenuEventLogListener(this));

        /*App settings*/
        drawerLayout.findViewById(R.id.app_settings_button).setOnClickListener(new OpenSettingsClickListener(this));

        /*Test*/
        View testBleButton = drawerLayout.findViewById(R.id.test_button);
        testBleButton.setVisibility(View.GONE);
        // This overrides the previous line: the test button is shown only when no connection
        // exists at creation.
        testBleButton.setVisibility(App.getCurrentConnection() == null ? View.VISIBLE : View.GONE);
        testBleButton.setOnClickListener(new TestBleClickListener(this));

        /*Intro dialog*/
        if (AppHelper.getLanguageSetting(this) == null) {
            Dialog introDialog = new Dialog(this, R.style.DialogTheme);
            introDialog.setContentView(R.layout.dialog_intro);

            ViewPager viewPager = introDialog.findViewById(R.id.viewpager);
            viewPager.setAdapter(new IntroPagerAdapter(this, introDialog, viewPager));
            introDialog.setCancelable(false);
            introDialog.show();
        }

        // These extras are set by the relaunch in onError for a DNIP2_CRC error.
        if (getIntent().getBooleanExtra("DNIP2_CRC_FLAG", false)) {
            String deviceName = getIntent().getStringExtra("DEVICE_NAME_FLAG");
            String title = getString(R.string.dialogs_crc_failed_title);
            // The %1 placeholder is filled with the device name, or with the literal text null
            // when the extra is absent.
            String message = getString(R.string.dialogs_crc_failed_message).replace("%1", deviceName != null ? deviceName : "null");
            String buttonMessage = getString(R.string.dialogs_crc_failed_positive_button);
            Dialog dialog = AppHelper.createConfirmDialog(this, title, message, null, buttonMessage);
            View okButton = dialog.findViewById(R.id.positive_button);
            okButton.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        }

        // These extras describe an unexpected disconnect. The passcode defaults to 0 when the
        // extra is absent, and the device must also be a BleDevice for the cast in
        // showDisconnectDialog.
        Parameter unexpectDisconnectedDevice = (Parameter) getIntent().getSerializableExtra("UNEXPECTED_DISCONNECT_DEVICE");
        Integer unexpectDisconnectedPasscode = getIntent().getIntExtra("UNEXPECTED_DISCONNECT_PASSCODE", 0);

        if (unexpectDisconnectedDevice != null)
            showDisconnectDialog(unexpectDisconnectedDevice, unexpectDisconnectedPasscode);

        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(bluetoothStateReceiver);
        ((BleConnectionManager) App.transport).listeners.remove(this);
        // Stops the poll chain, which otherwise reposts itself forever.
        handler.removeCallbacks(pollRunnable);
        // The dialog belongs to this activity's window, so a recreated activity makes its own.
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }
    }

    @Override
    public void onPause() {
        // Cleared first so that the poll stops sending and disconnects are saved as pending rather
        // than shown.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        LanguageSetting languageSetting = AppHelper.getLanguageSetting(this);
        if (languageSetting != null) {
            Locale nextLocale = languageSetting.getLocale();
            // Labels are re-set only when the locale differs from the one recorded at the last
            // resume. On the first resume, currentLocale is null and is only recorded.
            if (currentLocale != null && !currentLocale.equals(nextLocale)) {

                /*Update tabbar*/
                View tabbar = this.findViewById(R.id.tabbar);
                ((TextView) tabbar.findViewById(R.id.dashboard_label)).setText(R.string.main_tabbar_dashboard);
                ((TextView) tabbar.findViewById(R.id.alarms_label)).setText(R.string.main_tabbar_alarms);
                ((TextView) tabbar.findViewById(R.id.controls_label)).setText(R.string.main_tabbar_controls);
                ((TextView) tabbar.findViewById(R.id.io_label)).setText(R.string.main_tabbar_io);

                /*Update drawer*/
                View menuDrawer = this.findViewById(R.id.menu_drawer);
                ((TextView) menuDrawer.findViewById(R.id.title)).setText(R.string.main_menu_title);
                ((TextView) menuDrawer.findViewById(R.id.subtitle)).setText(R.string.main_menu_subtitle);
                ((TextView) menuDrawer.findViewById(R.id.graph_label)).setText(R.string.main_menu_option_graph);
                ((TextView) menuDrawer.findViewById(R.id.settings_files_label)).setText(R.string.main_menu_option_manage_setting_files);
                ((TextView) menuDrawer.findViewById(R.id.controller_info_label)).setText(R.string.main_menu_option_controller_info);
                ((TextView) menuDrawer.findViewById(R.id.quick_setup_label)).setText(R.string.main_menu_option_quick_setup);
                ((TextView) menuDrawer.findViewById(R.id.parameter_menu_label)).setText(R.string.main_menu_option_parameter_menu);
                ((TextView) menuDrawer.findViewById(R.id.app_settings_label)).setText(R.string.main_menu_option_app_settings);
            }

            currentLocale = nextLocale;
        }

        // Removed first so that repeated resumes leave it in the list once.
        ((BleConnectionManager) App.transport).listeners.remove(this);
        ((BleConnectionManager) App.transport).listeners.add(this);

        // If there was a pending disconnect, handle it.
        if (pendingDisconnect != null) {
            // The dialog is shown before the field is cleared; a disconnect arriving later while
            // paused sets it again.
            showDisconnectDialog(pendingDisconnect.device, pendingDisconnect.passcode);
            pendingDisconnect = null;
        }

        // Set before observers attach and before super.onResume so the poll and onDisconnected see
        // the activity as resumed.
        isResumed = true;

        // The runnable receives this activity and runs off the main thread.
        new Thread(new AttachObserversRunnable(this)).start();

        super.onResume();
    }

    @Override
    public void onDisconnected(final String deviceName, Parameter device, Integer passcode) {
        // While logging is on, every open session is ended on each disconnect.
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        if (AnalyticsLogger.enabled) {
            // End every open analytics session
            for (UUID sessionId : new ArrayList<>(logger.sessions.keySet())) {
                logger.endSession(sessionId);
            }
        }

        // A disconnect counts as unexpected only when the connection is already gone, no
        // deliberate disconnect set suppressDisconnect, and the device is known.
        if (App.instance.currentConnection == null && !suppressDisconnect && device != null) {
            // Unexpected disconnect
            if (isResumed) {
                // The drawer closes and the dashboard is selected before the dialog, so the dialog
                // opens over the dashboard.
                drawerLayout.closeDrawer(Gravity.END);
                selectScreen(Screen.DASHBOARD);
                showDisconnectDialog(device, passcode);
            } else {
                // Save the disconnect event to be handled when Resumed
                pendingDisconnect = new PendingDisconnect(device, passcode);
            }
        }

        // Runs for every disconnect, expected or not. It posts the disconnected UI state and
        // restarts the poll, which sends nothing without a connection.
        updateSession(null);

        // Cleared after each call, so a flag set for one deliberate disconnect does not hide a
        // later unexpected one.
        suppressDisconnect = false;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the activity that created
     * it.
     */
    public class PendingDisconnect {
        public Parameter device;
        public Integer passcode;

        public PendingDisconnect(Parameter device, Integer passcode) {
            this.device = device;
            this.passcode = passcode;
        }
    }

    @Override
    public void onError(Connection.ConnectionError error, Parameter device, String message) {
        LogCategory category = LogCategory.BLE;
        // TIMEOUT and INVALID_LTM_INTERFACE_VERSION log the same text.
        switch (error) {
            case TIMEOUT:
                AnalyticsLogger.logEvent(category, "Disconnected", "Error: CONNECTION_LOST");
                break;
            case DNIP2_CRC:
                AnalyticsLogger.logEvent(category, "Disconnected", "Error: CRC_CORRUPTION");
                break;
            case INVALID_CDF:
                AnalyticsLogger.logEvent(category, "Disconnected", "Error: INVALID_CDF");
                break;
            case INVALID_LTM_INTERFACE_VERSION:
                AnalyticsLogger.logEvent(category, "Disconnected", "Error: CONNECTION_LOST");
                break;
            case INVALID_LTM:
                AnalyticsLogger.logEvent(category, "Disconnected", "Error: INVALID_LTM");
                break;
            default:
                break;
        }


        // Relaunches this activity with CLEAR_TOP and the CRC flag so onCreate shows the CRC
        // dialog; device must be a BleDevice here.
        if (error.equals(Connection.ConnectionError.DNIP2_CRC)) {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DNIP2_CRC_FLAG", true);
            intent.putExtra("DEVICE_NAME_FLAG", ((BleDevice) device).name);
            startActivity(intent);
        }

        // Overwritten by each later error. It is kept until a disconnect dialog is actually shown.
        errorMessage = message;
    }


    /**
     * This callback and the ones after it have empty bodies, so those connection events have no
     * effect here.
     */
    @Override
    public void onStateChanged(final State state) {

    }

    @Override
    public void onMtuChanged(int mtu) {
    }

    @Override
    public void onDownloadProgress(double progress) {
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDiscovered(Parameter device) {

    }

    @Override
    public void onSessionReady(Connection connection, Parameter parameter) {

    }

    /**
     * Passing null means disconnected. The UI update is posted to the main looper, so it runs on
     * the main thread whichever thread calls this.
     */
    public final void updateSession(CaseController controller) {
        final boolean connected = controller != null;


        new Handler(Looper.getMainLooper()).post(new MainActivityUpdateRunnable(this, connected, controller));

        // Pending posts are removed before the new post, so repeated calls do not start parallel
        // poll chains.
        handler.removeCallbacks(pollRunnable);
        handler.post(pollRunnable);
    }

    /**
     * Uses a right-to-left slide transition, then ends the dashboard fragment's analytics session
     * through tabPages[0].
     */
    public final void startActivityWithSlide(Intent intent) {
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);

        ((DashboardFragment) MainActivity.tabPages[0]).endAnalyticsSession();
    }

    @Override
    public void onBackPressed() {
        // close an already-open menu when pressing the back button
        // First back press only closes an open end drawer.
        if (MainActivity.drawerLayout.isDrawerOpen(Gravity.END)) {
            MainActivity.drawerLayout.closeDrawer(Gravity.END);
            return;
        }

        // return to the dashboard when pressing back in other screens than the dashboard
        if (MainActivity.currentScreen != Screen.DASHBOARD) {
            selectScreen(Screen.DASHBOARD);
            return;
        }

        // disconnect and leave if we are already in the dashboard
        // and pressing the back button
        ((BleConnectionManager) App.transport).listeners.remove(this);
        if (App.getCurrentConnection() != null) {
            MainActivity.suppressDisconnect = true;
            App.getCurrentConnection().disconnect();
            App.setCurrentConnection(null);
            MainActivity.suppressDisconnect = true;
        }
        // Reset so that the next main screen treats every tab selection as a change.
        MainActivity.currentScreen = null;

        super.onBackPressed();
    }

    /**
     * Always closes the drawer and returns to the dashboard. The dialog is built once, and each
     * call re-binds its buttons to the given device and passcode.
     */
    public final void showDisconnectDialog(Parameter device, Integer passcode) {
        drawerLayout.closeDrawer(Gravity.END);
        selectScreen(Screen.DASHBOARD);

        // The dialog is created once per activity and reused; only its button listeners are
        // replaced on each call.
        if (disconnectDialog == null) {
            disconnectDialog = AppHelper.createIconDialog(
                    this,
                    R.drawable.ic_link_broken,
                    getString(R.string.dialogs_unexpected_disconnection_title),
                    getString(R.string.dialogs_unexpected_disconnection_message),
                    getString(R.string.dialogs_unexpected_disconnection_negative_button),
                    getString(R.string.dialogs_unexpected_disconnection_positive_button)
            );
        }

        // The device must be a BleDevice, because the reconnect listener needs its underlying
        // BluetoothDevice.
        BluetoothDevice bluetoothDevice = ((BleDevice) device).device;
        String deviceUnitCode = (device).getAddress();
        String deviceId = (device).getName();
        Integer deviceSlaveId = (device).getIndex();

        disconnectDialog.findViewById(R.id.positive_button).setOnClickListener(
                new ReconnectClickListener(this, bluetoothDevice, deviceUnitCode, deviceId, deviceSlaveId, passcode));
        disconnectDialog.findViewById(R.id.negative_button).setOnClickListener(DisconnectDialogCloseListener.INSTANCE);

        // The dialog is skipped while the activity is finishing or already showing it. In that
        // case errorMessage is kept for a later show.
        if ((!isFinishing() && !disconnectDialog.isShowing())) {
            disconnectDialog.show();

            if (errorMessage != null) {
                // The error dialog opens on top of the disconnect dialog, and its message is
                // cleared so it appears only once.
                Dialog dialog = AppHelper.createMessageDialog(this, "Error", errorMessage, getString(R.string.dialogs_not_supported_negative_button));
                dialog.findViewById(R.id.positive_button).setOnClickListener(new MainErrorDialogDismissListener(dialog));
                dialog.show();

                errorMessage = null;
            }
        }
    }

    /**
     * Tab colours are always refreshed. The fragment switch is posted only when the screen differs
     * from currentScreen; for example, ALARMS uses tabIndex 1 and so the AlarmsFragment.
     */
    public final void selectScreen(Screen screen) {
        AbstractCaseFragment tabPage = MainActivity.tabPages[screen.tabIndex];

        /*Update Tabbar*/
        View tabbar = this.findViewById(R.id.tabbar);
        updateTabColors(screen, tabbar);

        if (!screen.equals(MainActivity.currentScreen)) {
            new Handler(Looper.getMainLooper()).post(new ShowFragmentRunnable(this, false, screen, tabPage, tabbar));
        }
    }

    /**
     * Logs an analytics screen event for the tab, then selects it. The programmatic returns to the
     * dashboard call selectScreen directly and so log nothing.
     */
    public final void switchScreen(Screen screen) {

        switch (screen) {
            case DASHBOARD:
                AnalyticsLogger.logScreen(this, AnalyticsEvent.DASHBOARD);
                break;
            case ALARMS:
                AnalyticsLogger.logScreen(this, AnalyticsEvent.ALARMS);
                break;
            case CONTROLS:
                AnalyticsLogger.logScreen(this, AnalyticsEvent.CONTROLS);
                break;
            case IO:
                AnalyticsLogger.logScreen(this, AnalyticsEvent.IO);
                break;
        }

        selectScreen(screen);
    }

    /**
     * The selected tab gets charcoal grey and the others bluish grey 65. Styling is posted to the
     * tab bar view, so it runs on the UI thread in the view's message queue.
     */
    public final void updateTabColors(Screen screen, View tabbar) {
        int tabColor = getColor(R.color.charcoal_grey);
        int tabColorOff = getColor(R.color.bluish_grey_65);

        tabbar.post(new MainTabStyleRunnable(tabbar, screen, tabColor, tabColorOff));
    }

    public final void updateTabBar(CaseController controller) {
        // The alarm count stays 0 when there is no controller.
        int alarmCount = 0;
        boolean connected = controller != null;

        View tabbar = this.findViewById(R.id.tabbar);
        if (connected) {
            // NO_OF_ALARMS is read as an Integer alarm count; a missing value leaves the count at
            // 0.
            Object value = controller.readValue(ParameterId.NO_OF_ALARMS.registerCode);
            if (value != null) {
                alarmCount = (Integer) value;
            }
        }
        // The connected flag and the alarm count go to the view update, which is posted to the tab
        // bar.
        tabbar.post(new MainViewUpdateRunnable(this, tabbar, connected, alarmCount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled; every other result returns after the
        // super call.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }

        // The drawer is closed for any accepted result, even when no data came back.
        drawerLayout.closeDrawer(Gravity.END);

        if (data != null) {
            // Refreshes only the pages that are added, and only when result data came back.
            for (AbstractCaseFragment page : MainActivity.tabPages)
                if (page.isAdded())
                    page.refreshTexts();
        }
    }

}
