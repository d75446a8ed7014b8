package app.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obronex.casecontroller.utils.App;

import java.util.Date;

/**
 * Counts the started activities. When the last one stops, the app is in the background: the time
 * is recorded and App.disconnectRunnable is posted to run after a delay; when an activity starts
 * again before that, the disconnect is called off.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /** Time in the background after which the connection is dropped. */
    public static final long DISCONNECT_DELAY = 60000;

    public final App app;
    /**
     * Starts minus stops; only the changes from 0 to 1 and from 1 to 0 trigger anything.
     */
    public int startedActivities;

    public ActivityLifecycleTracker(App app) {
        this.app = app;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // First start after the background: clears the timestamp and cancels a pending disconnect,
        // so a return within DISCONNECT_DELAY keeps the connection.
        if (++startedActivities == 1) {
            app.backgroundSince = null;
            app.handler.removeCallbacks(app.disconnectRunnable);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Moving between activities doesn't reach zero, because the new activity starts before the
        // old one stops; zero means nothing is visible.
        if (--startedActivities == 0) {
            app.backgroundSince = new Date();
            app.handler.postDelayed(app.disconnectRunnable, DISCONNECT_DELAY);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
