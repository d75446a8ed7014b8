package com.obronex.casecontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.LogCategory;
import app.eventlog.OptionListAdapter.OptionItem;
import app.locale.LanguageSetting;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.AppSettingsAdapterSetup;
import app.ui.listeners.AppSettingsDemoClick;
import app.ui.listeners.AppSettingsLanguagePickerClick;
import app.ui.listeners.AppSettingsLocaleLoader;
import app.ui.listeners.LicenseClickListener;
import app.ui.listeners.TemperatureUnitClickListener;
import app.ui.listeners.TermsAndPrivacyClickListener;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UnitsPickerClickListener;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's own settings: language, temperature and pressure units, licenses, terms and privacy,
 * and the demo start. Returns RESULT_OK with data after a change, so the main screen sets its texts
 * again, and RESULT_OK without data once the demo is started.
 */
public class AppSettingsActivity extends ToolbarActivity {
    /**
     * Display names of the supported locales in the current language, sorted, and each name's
     * locale code; filled by AppSettingsLocaleLoader.
     */
    public static String[] languageDisplayNames = new String[0];
    /**
     * Both are static and are replaced each time a loader runs. A picker position indexes
     * languageDisplayNames, and that name gives the code.
     */
    public static HashMap<String, String> languageCodesByName = new HashMap<>();
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        setTitle(R.string.main_menu_option_app_settings);
        showBackButton();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The demo can only be started while no controller is connected.
        View demoButtonBackground = findViewById(R.id.demo_button_background);
        // The button's background is lifted by the bottom inset AppHelper gives.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) demoButtonBackground.getLayoutParams();
        layoutParams.bottomMargin = AppHelper.getBottomInset(this);
        demoButtonBackground.setLayoutParams(layoutParams);
        demoButtonBackground.setVisibility(App.getCurrentConnection() == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.demo_button).setOnClickListener(new AppSettingsDemoClick(this));

        // The locale names are built on a background thread, and the rows appear only once the
        // loader has run.
        new Thread(new AppSettingsLocaleLoader(this)).start();
    }

    public Locale getLocale() {
        return AppHelper.getLanguageSetting(this).getLocale();
    }

    /**
     * Builds the rows from the saved setting; runs on the loader's thread, so the list is set on
     * the recycler view's own thread.
     */
    public void loadSettingsItems() {
        LanguageSetting setting = AppHelper.getLanguageSetting(this);
        List<OptionItem> items = new ArrayList<>();
        // Each locale's name is shown in that locale's own language, so a German setting reads
        // "Deutsch".
        items.add(new OptionItem(getString(R.string.app_settings_language), getLocale().getDisplayName(getLocale()), true, new AppSettingsLanguagePickerClick(this)));
        items.add(new OptionItem(getString(R.string.app_settings_units_temperature), getString(setting.celsius ? R.string.unit_celcius : R.string.unit_farenheit), true, new TemperatureUnitClickListener(this)));
        items.add(new OptionItem(getString(R.string.app_settings_units_pressure), getString(setting.bar ? R.string.unit_bar : R.string.unit_psi), true, new UnitsPickerClickListener(this)));
        items.add(new OptionItem(getString(R.string.app_settings_licenses), null, true, new LicenseClickListener(this)));
        items.add(new OptionItem(getString(R.string.app_settings_terms_and_privacy), null, true, new TermsAndPrivacyClickListener(this)));
        // The rows are built on the loader's thread, so the adapter is posted to run on the
        // recycler view's thread.
        recyclerView.post(new AppSettingsAdapterSetup(this, items));
    }

    /**
     * The picker's answer comes back in onActivityResult with the same requestCode.
     */
    public void openListPicker(ListPickerActivity.PickerConfiguration configuration, int requestCode) {
        Intent intent = new Intent(this, ListPickerActivity.class);
        intent.putExtra("CONFIGURATION", configuration);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }

    /**
     * Request 1 is the language, 2 the temperature unit (0 is Celsius) and 3 the pressure unit (0
     * is bar). The setting is saved and applied to the connected controller's units.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The position indexes the list the picker showed. It is -1 when the extra is missing.
        int position = data.getIntExtra("RESULT_POSITION", -1);
        // Start from the saved setting, so that only the part that was picked changes.
        LanguageSetting setting = AppHelper.getLanguageSetting(this);
        String language = setting.language;
        boolean celsius = setting.celsius;
        boolean bar = setting.bar;
        if (requestCode == 1) {
            language = languageCodesByName.get(languageDisplayNames[position]);
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Language " + language, null);
        } else if (requestCode == 2) {
            celsius = position == 0;
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Temperature " + (celsius ? "Celsius" : "Fahrenheit"), null);
        } else if (requestCode == 3) {
            bar = position == 0;
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Pressure " + (bar ? "Bar" : "PSI"), null);
        }
        // For any other request code, the saved setting is stored again unchanged.
        setting = new LanguageSetting(language, celsius, bar);
        AppHelper.saveLanguageSetting(setting);
        // The locale is applied before the loader starts again, so the reloaded names come out in
        // the new language.
        AppHelper.applyLocale(this, setting.getLocale());
        // Without a connection, the setting is only saved and applied here.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().getSettings().applySettings(setting);
        }
        // The names of the languages are in the language shown, so the list is loaded again.
        new Thread(new AppSettingsLocaleLoader(this)).start();
        // The result carries an empty Intent, not null. Data being there is what makes the main
        // screen set its texts again. Starting the demo returns no data.
        setResult(RESULT_OK, new Intent());
    }
}
