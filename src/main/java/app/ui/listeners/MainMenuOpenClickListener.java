/*
 * Opens the main menu: it logs a MENU analytics screen event, slides open the drawer at the end
 * edge, and hides the soft keyboard.
 */
package app.ui.listeners;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obronex.casecontroller.activities.MainActivity;

import app.analytics.AnalyticsEvent;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

public final class MainMenuOpenClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainMenuOpenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = this.activity;
        AnalyticsLogger.logScreen(activity, AnalyticsEvent.MENU);
        int gravity = GravityCompat.END;
        // The drawer comes from MainActivity's static drawerLayout, not from the stored activity,
        // so it must be set before any tap, or openDrawer throws NullPointerException.
        DrawerLayout drawer = MainActivity.drawerLayout;
        // Throws IllegalArgumentException if no drawer has this gravity
        drawer.openDrawer(gravity, true);
        AppHelper.hideKeyboard(activity);
    }
}
