package app.tracking;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.analytics.LogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The app's analytics: events, screens and timed sessions go to the log and to every tracker, but
 * only while enabled (demo mode turns it off).
 */
public class AnalyticsLogger {
    public static final String TAG = "AnalyticsLogger";
    /** Android's limit on the length of a log tag. */
    public static final int MAX_TAG_LENGTH = 23;

    /**
     * Checked on every send; when false, events and session reports are dropped, but sessions are
     * still opened and closed.
     */
    public static boolean enabled = true;
    /**
     * A plain list that send reads without locking, so trackers are added before events flow.
     */
    public static List<Analytics> trackers = new ArrayList<>();
    public static AnalyticsLogger instance;

    /** Open sessions by id. */
    public HashMap<UUID, Session> sessions = new HashMap<>();

    public static class Session {
        public final LogCategory category;
        /**
         * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
         * durations stay right.
         */
        public final long startTime = SystemClock.elapsedRealtime();

        public Session(LogCategory category) {
            this.category = category;
        }
    }

    /**
     * Synchronized so two threads can't create separate instances, each with its own session map.
     */
    public static synchronized AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    /**
     * Cuts a log tag to the length Android allows.
     */
    public static String trimTag(String tag) {
        // A 30-character tag keeps its first 23 characters; shorter tags pass unchanged.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * @param label extra detail, may be null
     */
    public static void logEvent(LogCategory category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // A null label is left out of the bundle, not sent as an empty value.
        if (label != null) {
            bundle.putString("label", label);
        }
        send(category.toString(), bundle);
    }

    public static void logScreen(String screen) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        send("screen_view", bundle);
    }

    public static void logScreen(Activity activity, AnalyticsEvent screen) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen.name());
        bundle.putString("screen_class", activity.getClass().getSimpleName());
        send("screen_view", bundle);
    }

    public static void logError(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        send("error", bundle);
    }

    static void send(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        // Sits after the enabled check, so demo mode writes no log lines either.
        Log.i(TAG, name + " " + params);
        for (Analytics tracker : trackers) {
            tracker.client.logEvent(name, params);
        }
    }

    /**
     * Opens a session; ending it reports how long it lasted.
     */
    public synchronized UUID startSession(LogCategory category) {
        UUID id = UUID.randomUUID();
        sessions.put(id, new Session(category));
        return id;
    }

    /**
     * An id that is not open (or null) is ignored.
     */
    public synchronized void endSession(UUID id) {
        // remove both finds and closes the session, so ending twice reports once; a null id finds
        // nothing.
        Session session = sessions.remove(id);
        if (session == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("session_id", id.toString());
        // A session started at 1000 ms and ended at 4500 ms reports 3500.
        bundle.putLong("milliseconds", SystemClock.elapsedRealtime() - session.startTime);
        // Category BLE gives the event name BLE_SESSION.
        send(session.category + "_SESSION", bundle);
    }
}
