/*
 * Shows the splash layout, then opens the main screen if the conditions preference is set, or the
 * accept-conditions screen if it is not. When a connection already exists it navigates at once;
 * otherwise it posts a SplashNavigator to run after 1000 ms.
 */
package com.obronex.casecontroller.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.SplashNavigator;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

public class SplashActivity extends AppCompatActivity {

    public boolean resumed;// Flag that indicates whether this Activity is running

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        SharedPreferences preferences = AppHelper.getPreferences(App.instance);

        Class<?> targetActivity;
        // A missing preference counts as not accepted.
        if (preferences.getBoolean("PREF_KEY_ACCEPTED_CONDITIONS", false)) {
            targetActivity = MainActivity.class;
        } else {
            targetActivity = AcceptConditionsActivity.class;
        }

        if (App.getCurrentConnection() != null) {
            Intent intent = new Intent(this, targetActivity);
            // Clearing the task removes the splash from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        } else {
            // Each resume posts one more delayed navigator on the main looper.
            new Handler().postDelayed(new SplashNavigator(this, targetActivity), 1000);
        }
    }

}
