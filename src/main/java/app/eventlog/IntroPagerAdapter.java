package app.eventlog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.views.ScrollPicker;

import java.util.Locale;

import app.analytics.LogCategory;
import app.helper.AppHelper;
import app.locale.LanguageSetting;
import app.tracking.AnalyticsLogger;
import app.ui.fragments.AbstractCaseFragment;

/**
 * Pages for the first-run dialog: language, then temperature unit, then pressure unit. The choices
 * are saved when the user moves past the last page.
 */
public class IntroPagerAdapter extends b.w.a.a_2 {

    public final MainActivity activity;
    public final Dialog dialog;
    public final b.w.a.b_2 pager;

    public final int[] layouts = new int[] {
            R.layout.dialog_intro_page_language,
            R.layout.dialog_intro_page_temperature,
            R.layout.dialog_intro_page_pressure };

    public String language;
    public int tempIndex = 0, temperatureUnit = 0, pressureUnit;
    public ViewGroup container;
    public ScrollPicker temperaturePicker;
    public ScrollPicker pressurePicker;

    public IntroPagerAdapter(MainActivity activity, Dialog dialog, b.w.a.b_2 pager) {
        this.activity = activity;
        this.dialog = dialog;
        this.pager = pager;
    }

    /**
     * Works with the index of the page being moved to. Index 3 is one past the last of the three
     * layouts, so it finishes the dialog instead of paging.
     */
    public final void nextPage() {
        int currentIndex = pager.getCurrentItem() + 1;
        if (currentIndex == 1) {
            // language must have the form "xx_YY". A value without an underscore would cause an
            // out-of-bounds error at index 1.
            String[] languageParts = language.split("_");
            // The locale is applied before the next page's texts are set, so those texts are
            // already shown in the chosen language.
            AppHelper.applyLocale(activity, new Locale(languageParts[0], languageParts[1]));
            ((TextView) container.findViewById(R.id.title)).setText(R.string.landing_temperature_title);
            ((TextView) container.findViewById(R.id.subtitle)).setText(R.string.landing_temperature_message);
            ((TextView) container.findViewById(R.id.positive_button)).setText(R.string.landing_temperature_button);
            // The default is index 1 (Fahrenheit) only for en_US and Celsius for every other
            // language. The same rule decides psi or bar below.
            temperatureUnit = "en_US".equals(language) ? 1 : 0;
            temperaturePicker.setItems(new String[]{
                            activity.getString(R.string.unit_celcius),
                            activity.getString(R.string.unit_farenheit)},
                    temperatureUnit);
        }
        if (currentIndex == 2) {
            pressureUnit = "en_US".equals(language) ? 1 : 0;
            pressurePicker.setItems(new String[]{
                            activity.getString(R.string.unit_bar),
                            activity.getString(R.string.unit_psi)},
                    pressureUnit);
        }
        if (currentIndex == 3) {
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Language " + language, null);
            // Index 0 (Celsius, bar) is passed as true. The logged labels read these flags back
            // through isDefault and isEnabled.
            LanguageSetting setting = new LanguageSetting(language, temperatureUnit == 0, pressureUnit == 0);
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Temperature " + (setting.isDefault ? "Celsius" : "Fahrenheit"), null);
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Pressure " + (setting.isEnabled ? "Bar" : "PSI"), null);
            AppHelper.saveLanguageSetting(setting);
            // Screens that were already built were inflated in the old locale, so their visible
            // labels are set again by hand.
            dialog.dismiss();

            // Localize the app
            ((TextView) activity.findViewById(R.id.title)).setText(R.string.dashboard_title);
            ((TextView) activity.findViewById(R.id.subtitle)).setText(R.string.dashboard_subtitle_disconnected);
            ((TextView) activity.findViewById(R.id.dashboard_label)).setText(R.string.main_tabbar_dashboard);
            ((TextView) activity.findViewById(R.id.alarms_label)).setText(R.string.main_tabbar_alarms);
            ((TextView) activity.findViewById(R.id.controls_label)).setText(R.string.main_tabbar_controls);
            ((TextView) activity.findViewById(R.id.io_label)).setText(R.string.main_tabbar_io);
            View menuDrawer = activity.findViewById(R.id.menu_drawer);
            ((TextView) menuDrawer.findViewById(R.id.title)).setText(R.string.main_menu_title);
            ((TextView) menuDrawer.findViewById(R.id.subtitle)).setText(R.string.main_menu_subtitle);
            ((TextView) menuDrawer.findViewById(R.id.graph_label)).setText(R.string.main_menu_option_graph);
            ((TextView) menuDrawer.findViewById(R.id.settings_files_label)).setText(R.string.main_menu_option_manage_setting_files);
            ((TextView) menuDrawer.findViewById(R.id.controller_info_label)).setText(R.string.main_menu_option_controller_info);
            ((TextView) menuDrawer.findViewById(R.id.quick_setup_label)).setText(R.string.main_menu_option_quick_setup);
            ((TextView) menuDrawer.findViewById(R.id.parameter_menu_label)).setText(R.string.main_menu_option_parameter_menu);
            ((TextView) menuDrawer.findViewById(R.id.app_settings_label)).setText(R.string.main_menu_option_app_settings);

            // Localize the tab pages
            for (AbstractCaseFragment page : MainActivity.tabPages) {
                // Only pages that are ready are refreshed; the others are left as they are.
                if (page.isReady()) page.refresh();
            }
        } else {
            pager.setCurrentItem(currentIndex);
        }
    }

}
