/*
 * Stand-in for the outside analytics service (the FirebaseAnalytics client) that the app's
 * analytics facade feeds through app.analytics.Analytics, with the one call the app makes. No such
 * service is reachable here, so each event goes to the log.
 */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    /**
     * Names and params are not checked here, while the real client drops an event whose name it
     * rejects.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FA", name + " " + params);
    }
}
