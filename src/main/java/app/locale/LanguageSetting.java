package app.locale;

import java.util.Locale;

/**
 * The language and units the user picked: a language code of the form language_COUNTRY, the
 * temperature unit and the pressure unit.
 */
public class LanguageSetting {
    public final String language;
    /** Temperature in Celsius (otherwise Fahrenheit). */
    public final boolean celsius;
    /** Pressure in bar (otherwise psi). */
    public final boolean bar;

    public LanguageSetting(String language, boolean celsius, boolean bar) {
        this.language = language;
        this.celsius = celsius;
        this.bar = bar;
    }

    public Locale getLocale() {
        String[] split = language.split("_");
        // The code needs an underscore: "en_US" gives language "en" and country "US", and a code
        // without one throws here.
        return new Locale(split[0], split[1]);
    }
}
