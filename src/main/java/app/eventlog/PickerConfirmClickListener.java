/*
 * Confirms the language picker: the selected position is stored as languageIndex, the value at
 * that index is looked up in the map to set language, and the pager moves on.
 */
package app.eventlog;

import android.view.View;

import com.obronex.casecontroller.views.ScrollPicker;

import java.util.HashMap;
import java.util.Objects;

public final class PickerConfirmClickListener implements View.OnClickListener {
    public final IntroPagerAdapter introPagerAdapter;
    public final HashMap map;
    public final ScrollPicker picker;
    public final String[] values;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(introPagerAdapter);
        introPagerAdapter.languageIndex = picker.getSelectedPosition();
        // The picker position indexes values, whose entry is the map key; a key missing from the
        // map gives a null language.
        introPagerAdapter.language = (String) map.get(values[introPagerAdapter.languageIndex]);
        introPagerAdapter.nextPage();
    }

    public PickerConfirmClickListener(IntroPagerAdapter introPagerAdapter, ScrollPicker scrollPicker, HashMap hashMap, String[] valueArray) {
        this.introPagerAdapter = introPagerAdapter;
        this.picker = scrollPicker;
        this.map = hashMap;
        this.values = valueArray;
    }
}
