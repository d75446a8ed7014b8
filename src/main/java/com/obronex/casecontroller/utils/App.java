package com.obronex.casecontroller.utils;

import android.app.Application;
import android.os.Handler;

import app.casecontroller.Connection;
import app.casecontroller.ConnectionHost;
import app.bluetooth.connection.BleConnectionManager;
import app.analytics.LogCategory;
import app.tracking.ActivityLifecycleTracker;
import app.tracking.AnalyticsLogger;

import java.util.Date;
import java.util.UUID;

/**
 * Application object that keeps the connection state for the whole process in static fields.
 */
public class App extends Application
{
    public static Connection currentConnection;

    public static UUID demoId;
    public static ConnectionHost transport;
    public static App instance;

    /**
     * Runs after a delay in the background. It disconnects only if a background time was recorded
     * and a connection still exists.
     */
    public Runnable disconnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(backgroundSince != null && getCurrentConnection() != null)
            {
                AnalyticsLogger.logEvent(LogCategory.BLE, "Disconnected", "Background");
                ((BleConnectionManager) App.transport).disconnect();
                App.setCurrentConnection(null);
            }
        }
    };
    public Date backgroundSince;
    public Handler handler = new Handler();

    public static Connection getCurrentConnection()
    {
        // Falls back to the BLE manager's session when no connection was set explicitly; this
        // assumes transport is a BleConnectionManager.
        return currentConnection != null ? currentConnection : ((BleConnectionManager) transport).protocolSession;
    }

    /**
     * The previous connection is always disconnected before it is replaced.
     */
    public static void setCurrentConnection(final Connection currentConnection)
    {
        if(App.currentConnection != null)
            App.currentConnection.disconnect();
        App.currentConnection = currentConnection;
        // While a connection is set, analytics is disabled and a demo session is kept open, the
        // earlier one ended; clearing the connection enables analytics again and ends that session.
        if(currentConnection != null)
        {
            AnalyticsLogger.getInstance().endSession(demoId);
            demoId = AnalyticsLogger.getInstance().startSession(LogCategory.DEMO);
            AnalyticsLogger.enabled = false;
        }
        else if(demoId != null)
        {
            AnalyticsLogger.enabled = true;
            AnalyticsLogger.getInstance().endSession(demoId);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(instance));
        // transport is created here, so the static getters above must not be called before
        // onCreate.
        transport = new BleConnectionManager(instance);
    }
}
