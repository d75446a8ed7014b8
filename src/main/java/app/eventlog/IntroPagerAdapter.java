/*
 * Drives a three-page first-run dialog that asks for the app language, the temperature unit and
 * the pressure unit. instantiateItem inflates each page and gives its confirm button a listener
 * holding this adapter, and nextPage moves forward one page. Moving to a unit page fills that
 * page's picker with a default chosen from the language. Stepping past the last page saves the
 * choices as a LanguageSetting, logs them, closes the dialog and re-applies the main screen's
 * texts in the new locale. The fields language, temperatureUnit, pressureUnit, container and the
 * two pickers are the state these steps share.
 */
package app.eventlog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.views.ScrollPicker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.analytics.LogCategory;
import app.locale.LanguageSetting;
import app.tracking.AnalyticsLogger;
import app.tracking.SupportedLocales;
import app.ui.fragments.AbstractCaseFragment;
import app.util.AppHelper;

public class IntroPagerAdapter extends PagerAdapter {

    public final MainActivity activity;
    public final Dialog dialog;
    public final ViewPager pager;

    /**
     * Page layouts in the order shown. getCount is their number, 3, and nextPage treats index 3 as
     * past the end.
     */
    public final int[] layouts = new int[] {
            R.layout.dialog_intro_page_language,
            R.layout.dialog_intro_page_temperature,
            R.layout.dialog_intro_page_pressure };

    public String language;
    /**
     * Picker indexes: 0 means Celsius or bar, 1 means Fahrenheit or PSI, matching the item order
     * nextPage gives the pickers. pressureUnit starts at the int default of 0.
     */
    public int languageIndex = 0, temperatureUnit = 0, pressureUnit;
    /**
     * The page inflated last. The pager builds one page ahead, so when nextPage sets texts here it
     * reaches the page being moved to.
     */
    public ViewGroup container;
    public ScrollPicker temperaturePicker;
    public ScrollPicker pressurePicker;

    public IntroPagerAdapter(MainActivity activity, Dialog dialog, ViewPager pager) {
        this.activity = activity;
        this.dialog = dialog;
        this.pager = pager;
    }

    public final void nextPage() {
        // Index of the page being moved to. From the language page (0) this is 1; from the
        // pressure page (2) it is 3, the finish case.
        int currentIndex = pager.getCurrentItem() + 1;
        if (currentIndex == 1) {
            // language holds a code such as en_US, which split turns into {en, US}. A code without
            // an underscore makes languageParts[1] throw ArrayIndexOutOfBoundsException.
            String[] languageParts = language.split("_");
            // The locale is applied before the temperature page's texts are set, so those texts
            // load in the chosen language.
            AppHelper.applyLocale(activity, new Locale(languageParts[0], languageParts[1]));
            ((TextView) container.findViewById(R.id.title)).setText(R.string.landing_temperature_title);
            ((TextView) container.findViewById(R.id.subtitle)).setText(R.string.landing_temperature_message);
            ((TextView) container.findViewById(R.id.positive_button)).setText(R.string.landing_temperature_button);
            // en_US defaults to Fahrenheit (index 1); every other language starts on Celsius
            // (index 0).
            temperatureUnit = "en_US".equals(language) ? 1 : 0;
            temperaturePicker.setItems(new String[]{
                            activity.getString(R.string.unit_celcius),
                            activity.getString(R.string.unit_farenheit)},
                    temperatureUnit);
        }
        if (currentIndex == 2) {
            // Same rule for pressure: PSI for en_US, bar otherwise.
            pressureUnit = "en_US".equals(language) ? 1 : 0;
            pressurePicker.setItems(new String[]{
                            activity.getString(R.string.unit_bar),
                            activity.getString(R.string.unit_psi)},
                    pressureUnit);
        }
        // The two checks above are separate ifs. For index 1 and 2, control reaches the else
        // below, and the pager moves only after the picker is filled. Index 3 finishes instead of
        // moving.
        if (currentIndex == 3) {
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Language " + language, null);
            // Index 0 (Celsius, bar) is passed as true. The logged labels read these flags back
            // through celsius and bar.
            LanguageSetting setting = new LanguageSetting(language, temperatureUnit == 0, pressureUnit == 0);
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Temperature " + (setting.celsius ? "Celsius" : "Fahrenheit"), null);
            AnalyticsLogger.logEvent(LogCategory.APP_SETTINGS, "Pressure " + (setting.bar ? "Bar" : "PSI"), null);
            AppHelper.saveLanguageSetting(setting);
            dialog.dismiss();

            // Localize the app
            ((TextView) activity.findViewById(R.id.title)).setText(R.string.dashboard_title);
            ((TextView) activity.findViewById(R.id.subtitle)).setText(R.string.dashboard_subtitle_disconnected);
            ((TextView) activity.findViewById(R.id.dashboard_label)).setText(R.string.main_tabbar_dashboard);
            ((TextView) activity.findViewById(R.id.alarms_label)).setText(R.string.main_tabbar_alarms);
            ((TextView) activity.findViewById(R.id.controls_label)).setText(R.string.main_tabbar_controls);
            ((TextView) activity.findViewById(R.id.io_label)).setText(R.string.main_tabbar_io);
            // The drawer's labels are looked up inside the drawer view, because its title and
            // subtitle share ids with the activity's own.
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
                // Pages not yet added to the activity are skipped.
                if (page.isAdded()) page.refreshTexts();
            }
        } else {
            pager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity is the match, and
     * destroyItem can cast the key back to a View.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates the page and wires its picker and button. The language page lists the supported
     * locales by name, sorted as in the app settings; the unit pickers get their items in nextPage.
     */
    @Override
    public Object instantiateItem(ViewGroup pagerView, int position) {
        container = (ViewGroup) LayoutInflater.from(activity).inflate(layouts[position], pagerView, false);
        ScrollPicker picker = container.findViewById(R.id.picker);
        View button = container.findViewById(R.id.positive_button);
        // Position 0 is the language page, 1 the temperature page and any other the pressure page,
        // matching layouts.
        if (position == 0) {
            String[] names = new String[SupportedLocales.supportedLocales.length];
            HashMap<String, String> languages = new HashMap<>();
            for (int i = 0; i < names.length; i++) {
                // Each supported code such as en_US is shown by its display name in the current
                // default locale. languages maps that name back to the code, so the sorted list
                // can be resolved to a code.
                String[] parts = SupportedLocales.supportedLocales[i].split("_");
                names[i] = new Locale(parts[0], parts[1]).getDisplayName(Locale.getDefault());
                languages.put(names[i], SupportedLocales.supportedLocales[i]);
            }
            Arrays.sort(names);
            // indexOf returns -1 when the device locale's display name is not among the names, and
            // Math.max turns that into 0, which preselects the first sorted name.
            picker.setItems(names, Math.max(0, Arrays.asList(names).indexOf(Locale.getDefault().getDisplayName())));
            button.setOnClickListener(new PickerConfirmClickListener(this, picker, languages, names));
        } else if (position == 1) {
            // The unit pickers are kept so nextPage can fill them when their page is reached.
            temperaturePicker = picker;
            button.setOnClickListener(new TemperaturePickerClickListener(this));
        } else {
            pressurePicker = picker;
            button.setOnClickListener(new PressurePickerClickListener(this));
        }
        pagerView.addView(container);
        return container;
    }

    @Override
    public void destroyItem(ViewGroup pagerView, int position, Object object) {
        pagerView.removeView((View) object);
    }

}
