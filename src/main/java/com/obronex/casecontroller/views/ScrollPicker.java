package com.obronex.casecontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Scroll wheel of texts on the intro pages (language, temperature unit, pressure unit).
 */
public class ScrollPicker extends NumberPicker
{
    public void setItems(String[] items, int selectedIndex)
    {
        // The old texts are dropped first, since a range longer than the texts set would throw.
        setDisplayedValues(null);
        setMinValue(0);
        // items must not be empty, because NumberPicker rejects a max value of -1.
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        setValue(selectedIndex);
        // Set after the range, so scrolling stops at the first and last text.
        setWrapSelectorWheel(false);
    }

    public int getSelectedPosition()
    {
        return getValue();
    }

    public ScrollPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
