package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.locale.LanguageSetting;
import com.obronex.akconnect.R;
import com.obronex.casecontroller.utils.App;
import rpc.message.payload.EventTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the whole app: unsigned byte-buffer access, hex dumps, units, screen
 * sizes, dialogs, keyboard, device time, and the stored settings.
 */
public class AppHelper {

    /**
     * Keys in the default preferences file; renaming one loses the value already saved under it.
     */
    private static final String PREF_KEY_LANGUAGE = "PREF_KEY_LANGUAGE";
    private static final String PREF_KEY_CELSIUS = "PREF_KEY_CELSIUS";
    private static final String PREF_KEY_BAR = "PREF_KEY_BAR";

    // Byte buffers: relative puts and absolute reads in the buffer's own byte order, masked to
    // unsigned.

    public static void putUint8(ByteBuffer buffer, int value) {
        // 300 (0x12C) writes 0x2C; higher bits are dropped silently.
        buffer.put((byte) (value & 0xFF));
    }

    public static void putUint16(ByteBuffer buffer, int value) {
        // 70000 (0x11170) writes 0x1170; higher bits are dropped.
        buffer.putShort((short) (value & 0xFFFF));
    }

    public static void putUint32(ByteBuffer buffer, long value) {
        // Takes a long so values above Integer.MAX_VALUE fit; 4294967295 writes FF FF FF FF.
        buffer.putInt((int) (value & 0xFFFFFFFFL));
    }

    public static void putUint16At(ByteBuffer buffer, int index, int value) {
        // Absolute put: the buffer position stays where it was, unlike putUint16.
        buffer.putShort(index, (short) (value & 0xFFFF));
    }

    public static void putUint32At(ByteBuffer buffer, int index, long value) {
        buffer.putInt(index, (int) (value & 0xFFFFFFFFL));
    }

    public static int readUint8(ByteBuffer buffer, int index) {
        // The mask undoes sign extension: byte 0xFF reads as 255, not -1.
        return buffer.get(index) & 0xFF;
    }

    public static int readUint16(ByteBuffer buffer, int index) {
        // 0xFFFF reads as 65535, not -1.
        return buffer.getShort(index) & 0xFFFF;
    }

    public static long readUint32(ByteBuffer buffer, int index) {
        // Returns a long because values up to 4294967295 don't fit an int.
        return buffer.getInt(index) & 0xFFFFFFFFL;
    }

    /**
     * The four big-endian bytes of a float, as the raw old or new value of an event.
     */
    public static byte[] floatToBytes(float value) {
        // A new ByteBuffer is big-endian, so 1.0f gives 3F 80 00 00.
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    /**
     * Debug text of a frame: upper-case hex digits with a dash between bytes, e.g. "0A-FF-03".
     */
    public static String toHex(byte[] data) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string.
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append('-');
            // Masked first so a negative byte gives an index from 0 to 255.
            int v = data[i] & 0xFF;
            // High nibble, then low nibble: 0xAB appends 'A' and then 'B'.
            sb.append(digits[v >>> 4]).append(digits[v & 0x0F]);
        }
        return sb.toString();
    }

    // Numbers and units

    /**
     * Rounds half up to the given number of decimals, e.g. (2.345, 2) gives 2.35.
     */
    public static float roundToDecimals(double value, int decimals) {
        // valueOf uses the double's shortest decimal text, so 2.345 rounds to 2.35 rather than
        // from its binary value just below.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Kelvin to Fahrenheit; a relative value (a difference) is only scaled.
     */
    public static float convertTemperature(float value, boolean relative) {
        // 273.15 K gives about 32 F; a difference of 10 K gives 18 F.
        return relative ? value * 9 / 5 : value * 9 / 5 - 459.67f;
    }

    // Screen sizes

    public static int dpToPx(Context context, float dp) {
        // At density 2.0, 10 dp gives 20 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Status-bar height, by which the toolbar is padded under a transparent status bar.
     */
    public static int getTopInset(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /**
     * Navigation-bar height.
     */
    public static int getBottomInset(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the dimen doesn't exist, and 0 px is then used.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // Dialogs: built on dialog_confirm (or dialog_progress) and not shown; callers add the button
    // listeners and show them.

    /**
     * One button, whose label goes on positive_button.
     */
    public static Dialog createMessageDialog(Activity activity, String title, String message, String button) {
        // A null negative label hides the negative button, which leaves one button.
        return createConfirmDialog(activity, title, message, null, button);
    }

    public static Dialog createResourceMessageDialog(Activity activity, int title, int message, int button) {
        return createMessageDialog(activity, activity.getString(title), activity.getString(message), activity.getString(button));
    }

    /**
     * Two buttons; a null negative label hides the negative button.
     */
    public static Dialog createConfirmDialog(Activity activity, String title, String message, String negative, String positive) {
        // Icon 0 means no icon.
        return createIconDialog(activity, 0, title, message, negative, positive);
    }

    public static Dialog createConfirmDialog(Activity activity, int title, int message, int negative, int positive) {
        // Every id is looked up, so this overload can't hide the negative button; an invalid id
        // throws.
        return createConfirmDialog(activity, activity.getString(title), activity.getString(message), activity.getString(negative), activity.getString(positive));
    }

    /**
     * An icon resource of 0 hides the icon.
     */
    public static Dialog createIconDialog(Activity activity, int iconRes, String title, String message, String negative, String positive) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_confirm);

        ImageView icon = dialog.findViewById(R.id.icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            // GONE, not INVISIBLE, so the layout closes up the space.
            icon.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.subtitle)).setText(message);

        TextView negativeButton = dialog.findViewById(R.id.negative_button);
        if (negative != null) {
            negativeButton.setText(negative);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.positive_button)).setText(positive);
        return dialog;
    }

    /**
     * The progress dialog of a download: callers set progress_bar and progress_value.
     */
    public static Dialog createDownloadDialog(Activity activity, String title, String message, String negative) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.subtitle)).setText(message);
        ((TextView) dialog.findViewById(R.id.negative_button)).setText(negative);
        return dialog;
    }

    // Keyboard

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's token still targets this window.
        if (view == null) view = activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so calling this while the keyboard is up hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Device time: local standard time in seconds since 1970, plus a daylight-saving offset in
    // quarter hours.

    /**
     * The device's date from its CURRENT_TIME seconds and DAYLIGHT_SAVING quarter hours.
     */
    public static Date combineDateTime(Object seconds, Object quarterHours) {
        // Both arguments are cast to Number, and anything else throws; EventTime gives seconds,
        // hence the * 1000.
        return new Date(new EventTime(((Number) seconds).longValue(), ((Number) quarterHours).intValue()).getTime() * 1000);
    }

    /**
     * Unix seconds to local standard seconds.
     */
    public static long localSeconds(long utcSeconds) {
        // getOffset includes any daylight saving at that instant; in a zone at UTC+1 without
        // daylight saving, this adds 3600.
        return utcSeconds + TimeZone.getDefault().getOffset(utcSeconds * 1000) / 1000;
    }

    /**
     * Seconds as the device's unsigned 32-bit field.
     */
    public static long encodeSeconds(long seconds) {
        // Keeps the low 32 bits: -1 becomes 4294967295.
        return seconds & 0xFFFFFFFFL;
    }

    /**
     * The device's current-time value for the calendar.
     */
    public static long toDeviceSeconds(Calendar calendar) {
        // The calendar's DST_OFFSET, in ms, is taken off before the conversion to seconds.
        return localSeconds((calendar.getTimeInMillis() - calendar.get(Calendar.DST_OFFSET)) / 1000);
    }

    public static Date toDate(EventTime time) {
        // Date takes milliseconds, and the time here is in seconds.
        return new Date(time.getTime() * 1000);
    }

    public static Date toDate(long epochSeconds) {
        // epochSeconds is a long, so the multiplication can't overflow an int.
        return new Date(epochSeconds * 1000);
    }

    /**
     * The date in the device's seconds, the local time its log requests take.
     */
    public static long toEpochSeconds(Date date) {
        // Integer division drops the milliseconds before the local offset is added.
        return localSeconds(date.getTime() / 1000);
    }

    public static String formatDate(Context context, Date date) {
        // The order and separators follow the device's settings for this context.
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String formatTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDateTime(Context context, Date date) {
        return formatDate(context, date) + " " + formatTime(context, date);
    }

    // Preferences, language and units, permissions, files

    /**
     * The one preferences file of the app.
     */
    public static SharedPreferences getPreferences(Context context) {
        // Every setting below is stored here, so the keys above must stay unique within it.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The saved language and units, or null if none was saved yet (the first-run dialog asks).
     */
    public static LanguageSetting getLanguageSetting(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String language = preferences.getString(PREF_KEY_LANGUAGE, null);
        // A missing language means no saved setting, even if unit values exist.
        if (language == null) {
            return null;
        }
        // Both units default to true, Celsius and bar, when only the language was stored.
        return new LanguageSetting(language, preferences.getBoolean(PREF_KEY_CELSIUS, true), preferences.getBoolean(PREF_KEY_BAR, true));
    }

    public static void saveLanguageSetting(LanguageSetting setting) {
        // Uses App.instance, not a passed context; apply updates memory at once and writes to disk
        // later.
        getPreferences(App.instance).edit()
                .putString(PREF_KEY_LANGUAGE, setting.language)
                .putBoolean(PREF_KEY_CELSIUS, setting.celsius)
                .putBoolean(PREF_KEY_BAR, setting.bar)
                .apply();
    }

    /**
     * Sets the default locale and the activity's and application's resources to it, so the next
     * texts read from resources are in that language.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Activity activity, Locale locale) {
        // The default locale also affects String.format and number formatting elsewhere in the
        // process.
        Locale.setDefault(locale);
        // Both are updated: the activity's resources for this screen, the application's for texts
        // read through the application context.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            // Views that are already inflated keep the text they already show.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Each permission mapped to whether it is granted.
     */
    public static Map<String, Boolean> checkPermissions(Context context, List<String> permissions) {
        // An empty list gives an empty map; duplicate permissions collapse to one key.
        Map<String, Boolean> result = new HashMap<>();
        for (String permission : permissions) {
            // True only for PERMISSION_GRANTED; any other result is false.
            result.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * A raw resource as UTF-8 text.
     */
    public static String readRawText(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure returns "" instead of throwing, which looks the same as an empty
            // resource.
            return "";
        }
    }

    /**
     * Unzips a .cdf (device.jso, visib.js and the lang-/help- files) into a folder of its own name
     * in the cache and returns the folder; null if it cannot be read.
     */
    public static File extractToFolder(String name, InputStream in) {
        // Always the folder cache/cdf/name: extracting the same name again overwrites files in
        // place and leaves older extra files there.
        File directory = new File(App.instance.getCacheDir(), "cdf" + File.separator + name);
        // The result is ignored; if the folder can't be made, the first file write throws
        // IOException and null is returned.
        directory.mkdirs();

        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names resolving outside the folder abort the extraction through the catch.
                File target = new File(directory, entry.getName());
                // The added separator stops a sibling such as cdf/nameX from passing the prefix
                // check; canonical paths resolve "..".
                if (!target.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with name: %s", entry.getName()));
                }
                if (entry.isDirectory()) {
                    // Directory entries create nothing, so a file inside a subfolder throws
                    // IOException unless that folder exists, and null is returned.
                    continue;
                }
                try (FileOutputStream out = new FileOutputStream(target)) {
                    int n;
                    // Reads only the current entry; zip.read returns -1 at its end.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Reached only after every entry was written.
            return directory;
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            // Files already written stay in the folder when null is returned.
            return null;
        }
    }
}
