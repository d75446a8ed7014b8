package app.insets;

import android.database.DataSetObservable;

/**
 * The observable is created and dropped at once, so no observers are kept.
 */
public abstract class ObservableAdapter {
    public ObservableAdapter() {
        new DataSetObservable();
    }
}
