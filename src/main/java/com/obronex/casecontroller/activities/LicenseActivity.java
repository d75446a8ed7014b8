/*
 * Builds the licenses screen as a vertical list with one row per library. Each row's click
 * listener is given the library name and its license text. All rows are added to the adapter's
 * options before the adapter is attached to the list.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlog.OptionListAdapter;
import app.ui.listeners.LicenseTextClickListener;
import app.ui.listeners.ToolbarActivity;

import com.obronex.akconnect.R;

/**
 * The libraries the app uses, each opening its license text.
 */
public class LicenseActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or the recycler view is not found.
        setContentView(R.layout.activity_license);
        setTitle(R.string.app_settings_licenses);
        showBackButton();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Library name and the resource of its license text.
        Object[][] libraries = {{"AndroidX", R.string.license_apache_2}, {"Gson", R.string.license_apache_2},
                {"Joda-Time", R.string.license_apache_2}, {"Rhino", R.string.license_mpl_2}};
        OptionListAdapter adapter = new OptionListAdapter(this);
        for (Object[] library : libraries) {
            String title = (String) library[0];
            // The casts rely on each row holding a String and then an Integer resource id; a row
            // of any other shape throws ClassCastException. The id is turned into its text here,
            // so the listener gets the text itself.
            adapter.options.add(new OptionListAdapter.OptionItem(title, null, true, new LicenseTextClickListener(this, title, getString((Integer) library[1]))));
        }
        recyclerView.setAdapter(adapter);
    }
}
