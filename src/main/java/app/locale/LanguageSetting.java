package app.locale;

import java.util.Locale;

/**
 * The language and units the user picked: a language code of the form language_COUNTRY, the
 * temperature unit and the pressure unit.
 */
public class LanguageSetting {
    public final String language;
    /** Temperature in Celsius (otherwise Fahrenheit). */
    public final boolean isDefault;
    /** Pressure in bar (otherwise psi). */
    public final boolean isEnabled;

    public LanguageSetting(String language, boolean celsius, boolean bar) {
        this.language = language;
        this.isDefault = celsius;
        this.isEnabled = bar;
    }

    public Locale getLocale() {
        String[] split = language.split("_");
        return new Locale(split[0], split[1]);
    }
}
