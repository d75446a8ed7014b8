package app.eventlog;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that allows only letters, digits, space, dot, underscore and dash in file names.
 */
public final class FileNameInputFilter implements InputFilter {
    public static final FileNameInputFilter instance = new FileNameInputFilter();

    // Rejects the input when any inserted character is not a letter, digit, space, dot, underscore
    // or dash
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A deletion, or an empty source, is accepted unchanged.
        if (source == null || end - 1 < 0) {
            return null;
        }
        // Every inserted character is checked, so a pasted run is judged by all of its characters.
        for (int i = start; i < end; i++) {
            char charAt = source.charAt(i);
            if (!Character.isLetterOrDigit(charAt) && !" ._-".contains(String.valueOf(charAt))) {
                // An empty string drops the whole inserted text.
                return "";
            }
        }
        return null;
    }
}
