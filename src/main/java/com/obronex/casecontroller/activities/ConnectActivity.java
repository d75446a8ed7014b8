/*
 * Runs the device-connect screen: it scans for Bluetooth LE controllers, lists them, collects a
 * passcode, connects, and closes once the session is ready. In onResume the activity registers as
 * a listener on the shared transport, which it casts to BleConnectionManager everywhere. From
 * there it waits for Bluetooth to be enabled, connects straight to a device passed in the
 * launching intent, or calls refreshDeviceList to scan or ask for permissions. Discoveries arrive
 * through onDeviceDiscovered. Session, error and failure callbacks either post dialogs to the main
 * looper or finish the screen through checkDeviceTimeAndFinish. onPause stops the scan and
 * unregisters, and the exiting flag decides whether onDestroy cancels the connection.
 */
package com.obronex.casecontroller.activities;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import app.eventlog.DeviceListAdapter;
import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.casecontroller.Parameter;
import app.casecontroller.ParameterId;
import app.bluetooth.connection.BleConnectionManager;
import app.bluetooth.connection.BleDevice;
import app.ui.listeners.CdfDownloadProgressUpdater;
import app.ui.listeners.ConnectDialogDismissListener;
import app.ui.listeners.ConnectDialogSetupRunnable;
import app.ui.listeners.ConnectFailedDialogRunnable;
import app.ui.listeners.ConnectNotSupportedDialog;
import app.ui.listeners.ConnectPasscodeFadeIn;
import app.ui.listeners.ConnectReenterPasscodeDialog;
import app.ui.listeners.ConnectTimeCorrectionRunnable;
import app.ui.listeners.KeypadDigitListener;
import app.ui.listeners.KeypadDigitTapListener;
import app.ui.listeners.KeypadFiveListener;
import app.ui.listeners.KeypadFourListener;
import app.ui.listeners.KeypadNineListener;
import app.ui.listeners.KeypadSevenListener;
import app.ui.listeners.KeypadSixListener;
import app.ui.listeners.KeypadThreeListener;
import app.ui.listeners.KeypadTwoListener;
import app.ui.listeners.KeypadZeroListener;
import app.ui.listeners.PasscodeBackspaceListener;
import app.ui.listeners.PasscodeViewRunnable;
import app.ui.listeners.ToolbarActivity;
import app.tracking.AnalyticsLogger;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConnectActivity extends ToolbarActivity implements ConnectionHost.Callback
{
    public ConnectionHost connectionManager;
    /**
     * Chosen once, in the constructor, by API level. Android 12 (S) and later need
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN, while earlier versions need the location permissions
     * to scan.
     */
    public final List<String> requiredPermissions;
    public DeviceListAdapter deviceAdapter;
    /**
     * Set in onResume when the launching intent carries a device. connectToDevice reads its name,
     * so it must be non-null there, and onStateChanged skips the error when it is null.
     */
    public Parameter selectedDevice;
    /**
     * Holds at most three characters, because appendPasscodeDigit stops there. resetPasscodeState
     * clears it, and onSessionReady checks whether it is non-empty.
     */
    public String passcodeInput = "";
    /**
     * Set only by checkDeviceTimeAndFinish before the screen closes, so onDestroy leaves the
     * established connection open instead of cancelling it.
     */
    public boolean exiting = false;
    public Dialog bluetoothDisabledDialog;
    public Dialog connectionErrorDialog;
    public Dialog downloadDialog;
    public Dialog failedDialog;
    public Dialog locationDialog;
    public Dialog notSupportedDialog;
    public Dialog permissionRationaleDialog;
    private static final int ONE_MINUTE = 1000 * 60;
    /**
     * 5 × 60 000 = 300 000 ms, the largest clock gap between phone and device that still lets the
     * screen close without a correction prompt.
     */
    private static final int FIVE_MINUTES = 5 * ONE_MINUTE;
    public static final int DEFAULT_FLAG = 0;

    public ConnectActivity()
    {
        super();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            requiredPermissions = Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT,
                                                Manifest.permission.BLUETOOTH_SCAN);
        }
        else
        {
            requiredPermissions = Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        setTitle(R.string.connecting_title);
        showCloseButton();

        // The Bluetooth-disabled dialog is built once here. onResume dismisses it whenever the
        // adapter is on or absent.
        var dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_confirm);

        var icon = (ImageView)dialog.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_bluetooth_big);

        var title = (TextView)dialog.findViewById(R.id.title);
        title.setText(R.string.dialogs_bluetooth_disabled_title);

        var subtitle = (TextView)dialog.findViewById(R.id.subtitle);
        subtitle.setText(R.string.dialogs_bluetooth_disabled_message);

        var negativeButton = (TextView)dialog.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.dialogs_bluetooth_disabled_negative_button);

        var positiveButton = (TextView)dialog.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.dialogs_bluetooth_disabled_positive_button);
        bluetoothDisabledDialog = dialog;

        // Every later use casts this to BleConnectionManager, so the app-wide transport must be
        // that type or those casts throw ClassCastException.
        connectionManager = App.transport;
        deviceAdapter = new DeviceListAdapter(this);
        ((BleConnectionManager)App.transport).initGattManager(this);

        findViewById(R.id.numpad_1).setOnClickListener(new KeypadDigitListener(this));
        findViewById(R.id.numpad_2).setOnClickListener(new KeypadTwoListener(this));
        findViewById(R.id.numpad_3).setOnClickListener(new KeypadThreeListener(this));
        findViewById(R.id.numpad_4).setOnClickListener(new KeypadFourListener(this));
        findViewById(R.id.numpad_5).setOnClickListener(new KeypadFiveListener(this));
        findViewById(R.id.numpad_6).setOnClickListener(new KeypadSixListener(this));
        findViewById(R.id.numpad_7).setOnClickListener(new KeypadSevenListener(this));
        findViewById(R.id.numpad_8).setOnClickListener(new KeypadDigitTapListener(this));
        findViewById(R.id.numpad_9).setOnClickListener(new KeypadNineListener(this));
        findViewById(R.id.numpad_0).setOnClickListener(new KeypadZeroListener(this));
        findViewById(R.id.numpad_delete).setOnClickListener(new PasscodeBackspaceListener(this));

        // Pushes the passcode overlay up by the bottom inset that AppHelper reports, so the keypad
        // stays clear of it.
        ViewGroup.MarginLayoutParams parameters =
            (ConstraintLayout.LayoutParams)findViewById(R.id.passcode_overlay).getLayoutParams();
        parameters.bottomMargin = AppHelper.getBottomInset(this);
        findViewById(R.id.passcode_overlay).setLayoutParams(parameters);

        // Created up front so showConnectionError can test isShowing without a null check.
        notSupportedDialog = AppHelper.createResourceMessageDialog(this,
                                   R.string.dialogs_not_supported_title,
                                   R.string.dialogs_not_supported_message,
                                   R.string.dialogs_not_supported_negative_button);
    }

    @Override
    public void onDestroy()
    {
        if (!exiting)
        {
            ((BleConnectionManager)connectionManager).cancelConnect();
        }

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Mirrors the listener registration in onResume, so scan results and connection callbacks
        // stop reaching a paused screen.
        super.onPause();
        ((BleConnectionManager)connectionManager).stopScan();
        ((BleConnectionManager)connectionManager).listeners.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 4001 matches the request code used in refreshDeviceList. The scan starts only if every
        // required permission is now granted. Otherwise nothing happens and the list stays empty.
        if (requestCode == 4001)
        {
            var allPermissions = AppHelper.checkPermissions(this, requiredPermissions);

            if (!allPermissions.containsValue(false))
            {
                ((BleConnectionManager)connectionManager).startScan(ConnectionHost.ConnectionMode.NORMAL);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((BleConnectionManager)connectionManager).listeners.add(this);
        // getDefaultAdapter returns null on hardware without Bluetooth. That case falls through to
        // the else branch rather than waiting for enable.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && !adapter.isEnabled())
        {
            waitForBluetoothEnable(adapter);
        }
        else
        {
            bluetoothDisabledDialog.dismiss();

            if (getIntent().hasExtra("DEVICE"))
            {
                BluetoothDevice device = getIntent().getParcelableExtra("DEVICE");
                // Missing extras fall back to defaults: RSSI becomes Integer.MIN_VALUE, and
                // network address and controller state become -1.
                selectedDevice = new BleDevice(getIntent().getStringExtra("DEVICE_ID"),
                                               getIntent().getIntExtra("DEVICE_RSSI", Integer.MIN_VALUE),
                                               getIntent().getStringExtra("DEVICE_NAME"),
                                               getIntent().getIntExtra("DEVICE_NETWORK_ADDRESS", -1),
                                               getIntent().getIntExtra("DEVICE_CONTROLLER_STATE", -1),
                                               device);
                // An absent PASSCODE reads as -1. Only positive values are passed on, so 0 or -1
                // connect with a null passcode, while 123 connects with 123.
                var passcode = getIntent().getIntExtra("PASSCODE", -1);
                connectToDevice(passcode > 0 ? passcode : null);
            }
            else
            {
                var manager = (LocationManager)getSystemService(LOCATION_SERVICE);

                // The warning appears only when both GPS and network providers are off. A null
                // LocationManager skips the check, and the scan below still runs either way.
                if ((manager != null) && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    Log.e(AnalyticsLogger.trimTag("ConnectActivity"), "Started scan without location services enabled.");
                    var dialog = AppHelper.createResourceMessageDialog(this,
                                       R.string.dialogs_location_disabled_title,
                                       R.string.dialogs_location_disabled_message,
                                       R.string.dialogs_location_disabled_positive_button);
                    dialog.findViewById(R.id.positive_button).setOnClickListener(new ConnectDialogDismissListener(dialog));
                    dialog.show();
                }

                refreshDeviceList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1, the list is refreshed if Bluetooth is now on; otherwise the screen
        // closes through onBackPressed.
        if (requestCode == 1)
        {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                refreshDeviceList();
            }
            else
            {
                onBackPressed();
            }
        }
    }

    public final void waitForBluetoothEnable(BluetoothAdapter adapter)
    {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when called from onResume. The delay is the platform's medium animation time.
        new Handler()
            .postDelayed(new ConnectDialogSetupRunnable(this, adapter),
                         getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public final void connectToDevice(@Nullable Integer passcode)
    {
        setTitle(selectedDevice.getName());
        showRightTextButton(-1, null, null);
        View connecting = findViewById(R.id.connecting_overlay);
        // Posting to the overlay view runs the fade-in after the view has been laid out.
        connecting.post(new ConnectPasscodeFadeIn(this, connecting));
        // Stopping the scan and connecting happen off the main thread so the UI keeps responding
        // while the connection is attempted.
        new Thread()
        {
            @Override
            public void run()
            {
                ((BleConnectionManager)connectionManager).stopScan();
                ((BleConnectionManager)connectionManager).connect(selectedDevice, passcode, 5);
            }
        }.start();
    }

    public final void appendPasscodeDigit(CharSequence digit)
    {
        // Caps the entry at three digits: "12" plus "3" gives "123", and a fourth tap is ignored.
        if (passcodeInput.length() == 3)
        {
            return;
        }

        passcodeInput += digit;
        // The passcode view is updated through the main looper, so this method can be called from
        // any thread.
        new Handler(Looper.getMainLooper()).post(new PasscodeViewRunnable(this));
    }

    public final void refreshDeviceList()
    {
        // Rebuilds the list setup and empties it on every call, so a refresh never shows stale
        // devices.
        var view = (RecyclerView)findViewById(R.id.recycler_view);
        view.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(deviceAdapter);
        deviceAdapter.devices.clear();
        deviceAdapter.notifyDataSetChanged();
        var allPermissions = AppHelper.checkPermissions(this, requiredPermissions);
        var missingPermissions = new ArrayList<String>();

        // Collects only the permissions reported as not granted, so the system prompt asks just
        // for those.
        for (var permission : allPermissions.entrySet())
        {
            if (!permission.getValue())
            {
                missingPermissions.add(permission.getKey());
            }
        }

        if (missingPermissions.isEmpty())
        {
            ((BleConnectionManager)connectionManager).startScan(ConnectionHost.ConnectionMode.NORMAL);
        }
        else
        {
            // Uses request code 4001, which onRequestPermissionsResult checks before restarting
            // the scan.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 4001);
        }
    }

    @Override
    public void onBackPressed()
    {
        overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
        finish();
    }

    @Override
    public void onDownloadProgress(double progress)
    {
        // Progress callbacks come from the connection side, so the UI update is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new CdfDownloadProgressUpdater(this, progress));
    }

    @Override
    public void onMtuChanged(int mtu)
    {
    }

    @Override
    public void onError(Connection.ConnectionError error, @Nullable Parameter parameter, @Nullable String message)
    {
        // Only INVALID_CDF and INVALID_LTM_INTERFACE_VERSION show a dialog here. Every other error
        // is ignored by this method.
        if (error.equals(Connection.ConnectionError.INVALID_CDF) ||
            error.equals(Connection.ConnectionError.INVALID_LTM_INTERFACE_VERSION))
        {
            new Handler(Looper.getMainLooper()).post(new ConnectNotSupportedDialog(this, message));
        }
    }

    public void showConnectionError(@Nullable String deviceName)
    {
        // The error dialog is skipped when the not-supported dialog or an earlier error dialog is
        // already up.
        if (notSupportedDialog.isShowing())
        {
            return;
        }

        if ((connectionErrorDialog != null) && connectionErrorDialog.isShowing())
        {
            return;
        }

        // Alpha 0 means no connection attempt is on screen, for example after resetPasscodeState.
        // Disconnects reported while just scanning therefore raise no dialog.
        if (findViewById(R.id.connecting_overlay).getAlpha() == 0.0F)
        {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new ConnectFailedDialogRunnable(this, deviceName));
    }

    public final void resetPasscodeState()
    {
        // refreshDeviceList clears the list again and restarts the scan or permission request. The
        // overlays are then hidden with alpha 0, which also disables showConnectionError until the
        // next connection attempt.
        deviceAdapter.devices.clear();
        deviceAdapter.notifyDataSetChanged();
        refreshDeviceList();
        passcodeInput = "";
        findViewById(R.id.passcode_overlay).setVisibility(View.GONE);
        findViewById(R.id.passcode_overlay).setAlpha(0);
        findViewById(R.id.connecting_overlay).setVisibility(View.GONE);
        findViewById(R.id.connecting_overlay).setAlpha(0);
        setTitle(R.string.connecting_title);
    }

    @Override
    public void onConnected(BluetoothDevice device)
    {

    }

    @Override
    public void onSessionReady(Connection connection, Parameter parameter)
    {
        // A typed passcode that still leaves the session at access level 0 brings up the re-enter
        // dialog, and the screen does not close.
        if ((connection.settings.accessLevel == 0) &&
            (passcodeInput.length() > 0))
        {
            new Handler(Looper.getMainLooper()).post(new ConnectReenterPasscodeDialog(this, connection));
            return;
        }

        checkDeviceTimeAndFinish(connection);
    }

    public final void checkDeviceTimeAndFinish(Connection connection)
    {
        // Reads the App's current connection, not the connection argument. With no connection, no
        // settings or no combined time, the check is skipped and the screen closes.
        if ((App.getCurrentConnection() != null) &&
            (App.getCurrentConnection().getSettings() != null))
        {
            var settings = App.getCurrentConnection().getSettings();
            Date deviceTime = AppHelper.combineDateTime(settings.readValue(ParameterId.CURRENT_TIME.registerCode),
                                    settings.readValue(ParameterId.DAYLIGHT_SAVING.registerCode));

            if (deviceTime != null)
            {
                Date systemDate = Calendar.getInstance().getTime();
                // For example, a device clock 6 minutes off gives 360 000 ≥ 300 000, so the
                // correction prompt is posted and the screen stays open. A 4-minute gap (240 000)
                // lets it close.
                long differenceInMilliseconds = Math.abs(systemDate.getTime() - deviceTime.getTime());

                if (differenceInMilliseconds >= FIVE_MINUTES)
                {
                    new Handler(Looper.getMainLooper()).post(new ConnectTimeCorrectionRunnable(this, connection));
                    return;
                }
            }
        }

        // Set before closing so onDestroy keeps the connection. finish runs 2000 ms later on the
        // main looper.
        exiting = true;
        overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
    }

    @Override
    public void onDisconnected(String deviceName, Parameter device, Integer passcode)
    {
        showConnectionError(deviceName);
    }

    @Override
    public void onStateChanged(ConnectionHost.Callback.State state)
    {
        // Only FAILED is handled. A device without a name is reported as "N/A".
        if (state == State.FAILED)
        {
            if (selectedDevice != null)
            {
                showConnectionError((selectedDevice.getName() != null) ? selectedDevice.getName() : "N/A");
            }
        }
    }

    @Override
    public void onDeviceDiscovered(Parameter device)
    {
        // Replace an already listed device with the same id, otherwise append it.
        for (int i = 0; i < deviceAdapter.devices.size(); i++)
        {
            Parameter existing = deviceAdapter.devices.get(i);

            // Devices are matched by BLE address, and the cast requires the discovered device to
            // be a BleDevice. A match is replaced in place, so its row keeps its position.
            if (((BleDevice)device).address.equals(existing.getAddress()))
            {
                deviceAdapter.devices.set(i, device);
                deviceAdapter.notifyItemChanged(i);
                return;
            }
        }

        // A device not yet listed is appended at the end, and only the new row is animated.
        int position = Math.max(0, deviceAdapter.devices.size());
        deviceAdapter.devices.add(position, device);
        deviceAdapter.notifyItemInserted(position);
    }
}
