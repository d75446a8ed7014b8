package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A tracker that AnalyticsLogger hands its events to: the client of the analytics service.
 */
public class Analytics {
    /**
     * The Firebase client that receives every event AnalyticsLogger sends.
     */
    public final FirebaseAnalytics client;

    public Analytics(FirebaseAnalytics client) {
        this.client = client;
    }
}
