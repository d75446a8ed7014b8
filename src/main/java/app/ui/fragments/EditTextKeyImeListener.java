package app.ui.fragments;

import com.obronex.casecontroller.views.ListenerEditText;

/**
 * Holds the edit text the IME listener is bound to.
 */
public final class EditTextKeyImeListener implements ListenerEditText.KeyImeListener {
    public final ListenerEditText editText;

    public EditTextKeyImeListener(ListenerEditText editText) {
        this.editText = editText;
    }
}
