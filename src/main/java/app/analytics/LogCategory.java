package app.analytics;

/**
 * Area of the app an analytics event or session belongs to; its name is the event name.
 */
public enum LogCategory {
    /**
     * Event names come from toString(), plus _SESSION for sessions, so renaming changes reported
     * names.
     */
    ALARMS, APP_SETTINGS, BLE, CDF, CONTROLS, DASHBOARD, DEMO, GRAPH, IO, MENU, PARAMETER_MENU, QUICK_SETUP, SETTINGS, SHARE, T_AND_P
}
