package app.tracking;

/**
 * Languages the app offers, as language_COUNTRY codes; the app's texts come in English.
 */
public final class SupportedLocales {
    /**
     * Each entry needs an underscore, because LanguageSetting.getLocale splits on it.
     */
    public static final String[] supportedLocales = {"en_US"};
}
