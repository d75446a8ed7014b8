package app.ui.fragments;

import android.view.KeyEvent;

import com.obronex.casecontroller.views.ListenerEditText;

/**
 * Holds the edit text the IME listener is bound to.
 */
public final class EditTextKeyImeListener implements ListenerEditText.KeyImeListener {
    public final ListenerEditText editText;

    public EditTextKeyImeListener(ListenerEditText editText) {
        this.editText = editText;
    }

    /**
     * The back key that closes the keyboard also ends the edit, so the focus listener checks and
     * writes the value, as EditorDoneListener does on Done.
     */
    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            editText.clearFocus();
        }
    }
}
