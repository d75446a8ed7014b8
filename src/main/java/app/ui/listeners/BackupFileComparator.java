/*
 * Sorts backup file entries newest first by their lastUsed timestamp; the one shared INSTANCE is
 * enough because the comparator keeps no state.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.ManageBackupFilesActivity;

import app.eventlog.BackupFilesAdapter.BackupFileEntry;

import java.util.Comparator;
import java.util.regex.Pattern;

public final  class BackupFileComparator implements Comparator{
    public static final BackupFileComparator INSTANCE = new BackupFileComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be BackupFileEntry objects, or these casts throw ClassCastException;
        // for example, lastUsed 200 sorts before lastUsed 100.
        BackupFileEntry first = (BackupFileEntry) obj;
        BackupFileEntry second = (BackupFileEntry) obj2;
        Pattern pattern = ManageBackupFilesActivity.duplicateSuffixPattern;
        // Descending order of timestamp
        return Long.compare(second.lastUsed, first.lastUsed);
    }
}
