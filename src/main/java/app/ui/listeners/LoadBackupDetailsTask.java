/*
 * Loads a backup file, turns its header and parameters into label/value rows and hands them to the
 * details screen's RecyclerView. The header supplies type, code number, software version and
 * timestamp. Parameters are either the quick-setup subset, formatted through the matching
 * controller definition file, or, when no definition matches, every stored parameter with its raw
 * value. A null load result, or an IllegalArgumentException while building rows, posts
 * InvalidBackupDialogRunnable to the main looper instead.
 */
package app.ui.listeners;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.BackupFileDetailsActivity;
import com.obronex.casecontroller.communication.backup.BackupFile;
import com.obronex.casecontroller.communication.backup.SettingsBck.Header;
import com.obronex.casecontroller.communication.backup.SettingsBck.Parameter;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription.EnumerationValue;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import app.casecontroller.Connection;
import app.eventlog.ValueListAdapter.ValueListItem;
import app.util.AppHelper;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LoadBackupDetailsTask implements Runnable
{
    public final BackupFileDetailsActivity activity;
    public final File file;
    /**
     * Not used while building rows; it is passed through unchanged to RecyclerSetupRunnable.
     */
    public final boolean highlight;

    public LoadBackupDetailsTask( BackupFileDetailsActivity parameter, File file, boolean highlight )
    {
        this.activity = parameter;
        this.file = file;
        this.highlight = highlight;
    }

    @Override
    public final void run()
    {
        BackupFileDetailsActivity activity = this.activity;
        File file = this.file;
        boolean highlight = this.highlight;

        // The loaded file is stored on the activity so other code there can reach it; null means
        // the file could not be read.
        activity.backupFile = BackupFile.load(file);
        if ( activity.backupFile != null )
        {
            try
            {
                // The locale is read once here and later gives the decimal separator for formatted
                // values.
                Locale locale = AppHelper.getLanguageSetting(activity).getLocale();
                ArrayList<ValueListItem> items = new ArrayList<>();

                Header header = activity.backupFile.getSettingsBck().getHeader();

                // The definition is matched by application ID and software version; null here
                // selects the raw fallback listing below.
                ControllerDefinitionFile definitionFile = ControllerDefinitionFile.from(null, header.getApplicationID(), header.getSWVersion());
                // Stays empty if the timestamp is missing or malformed, so the date row still
                // appears but blank.
                String timestamp = "";

                try
                {
                    String timeStampStr = header.getTimeStamp();
                    // The zone offset has a colon, e.g. 2020-05-01T10:30:00+01:00, as SettingsBck
                    // writes it; "XXX" reads it.
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(timeStampStr);
                    timestamp = AppHelper.formatDateTime(activity, date);
                }
                catch ( ParseException|NullPointerException e )
                {
                    // A null timestamp string reaches parse and raises NullPointerException, which
                    // is caught here together with format errors.
                    e.printStackTrace();
                }

                // String.valueOf turns a null description into the text "null" rather than
                // failing.
                items.add(new ValueListItem(activity.getString(R.string.manage_setting_files_type), String.valueOf(header.getDescription())));
                items.add(new ValueListItem(activity.getString(R.string.manage_setting_files_code_no), header.getCodeNumber()));
                // The localized template's "%1" placeholder is replaced by the software version,
                // e.g. "Version %1" with 12 gives "Version 12".
                items.add(new ValueListItem(activity.getString(R.string.manage_setting_files_software), activity.getString(R.string.manage_setting_files_software_version).replace("%1", String.valueOf(header.getSWVersion()))));
                items.add(new ValueListItem(activity.getString(R.string.manage_setting_files_date), timestamp));
                // A single-argument item acts as the section heading above the parameter rows.
                items.add(new ValueListItem(activity.getString(R.string.manage_setting_files_control_parameters)));

                Iterator<Parameter> iterator;
                if ( definitionFile != null )
                {
                    // Rows follow the definition's quick-setup order, not the order stored in the
                    // backup.
                    List<ParameterDescription> parameters = definitionFile.getQuickSetupParameters();

                    for ( ParameterDescription parameterDescription : parameters )
                    {
                        Parameter parameter = activity.backupFile.getSettingsBck().getParameter(parameterDescription.getUniqueID());
                        // Quick-setup parameters that are absent from this backup are skipped
                        // silently.
                        if ( parameter != null )
                        {
                            String value = String.valueOf(parameter.getValue());
                            if ( parameterDescription.isEnumeratedValue() )
                            {
                                // Enumerated values show their text; otherwise the raw value stays
                                EnumerationDescription enumDesc = parameterDescription.getEnumeration(definitionFile);
                                if ( enumDesc != null )
                                {
                                    Connection connection = App.getCurrentConnection();
                                    // The stored value is treated as a Double and truncated to an
                                    // int key, e.g. 2.0 looks up entry 2; the live connection's
                                    // settings are passed when a connection exists.
                                    EnumerationValue enumValue = enumDesc.getValue(((Double)parameter.getValue()).intValue(), connection != null ? connection.getSettings() : null);
                                    if ( enumValue != null )
                                    {
                                        // If no entry matches, the row keeps the plain
                                        // String.valueOf text of the number.
                                        value = enumValue.getText(definitionFile);
                                    }
                                }
                            }
                            else if ( parameterDescription.getDecimals() == 0 )
                            {
                                // Zero decimals shows the integer part only, e.g. 5.0 becomes "5".
                                value = String.valueOf(((Double)parameter.getValue()).intValue());
                            }
                            else
                            {
                                // The value is rounded to the definition's decimal count, and its
                                // '.' is swapped for the locale separator, e.g. 3.46 with one
                                // decimal under a German locale becomes "3,5".
                                value = String.valueOf(AppHelper.roundToDecimals(((Double)parameter.getValue()).doubleValue(), parameterDescription.getDecimals())).replace('.', DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
                            }

                            items.add(new ValueListItem(parameter.getText(), value));
                        }
                    }
                }
                else
                {
                    // Without a definition, every stored parameter is listed unformatted, e.g. 5.0
                    // stays "5.0".
                    iterator = Arrays.asList(activity.backupFile.getSettingsBck().getParameters()).iterator();

                    while(iterator.hasNext())
                    {
                        Parameter parameter = iterator.next();
                        items.add(new ValueListItem(parameter.getText(), String.valueOf(parameter.getValue())));
                    }
                }

                final RecyclerView recyclerView = (RecyclerView)activity.findViewById(R.id.recycler_view);
                // Posting to the view runs the adapter setup on the UI thread, where views may be
                // touched.
                recyclerView.post(new RecyclerSetupRunnable(activity, recyclerView, items, highlight));
            }
            catch ( IllegalArgumentException e )
            {
                (new Handler(Looper.getMainLooper())).post(new InvalidBackupDialogRunnable(activity, e));
            }
        }
        else
        {
            (new Handler(Looper.getMainLooper())).post(new InvalidBackupDialogRunnable(this.activity, (IllegalArgumentException)null));
        }

    }
}
