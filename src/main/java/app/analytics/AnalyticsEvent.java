package app.analytics;

/**
 * Screens reported to analytics when they are shown.
 */
public enum AnalyticsEvent {
    /**
     * logScreen sends name() as screen_name, so renaming a constant changes reported names.
     */
    ALARMS, ALARMS_ACTIVE, ALARMS_CLEARED, CONTROLLER_INFO, CONTROLS, DASHBOARD, IO, MENU, T_AND_P
}
