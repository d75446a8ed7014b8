package app.ui.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppHelper;

import com.obronex.casecontroller.views.ListenerEditText;

/**
 * A public final class that implements the {@link TextView.OnEditorActionListener} interface.
 * Listener for the editor action in the {@link EditText} in the {@link ControlsFragment}
 */
public final class EditorDoneListener implements TextView.OnEditorActionListener {
    /**
     * The fragment that this listener is attached to.
     */
    public final ControlsFragment fragment;
    /**
     * The EditText that this listener is attached to.
     */
    public final ListenerEditText editText;

    /**
     * Constructor for the {@link EditorDoneListener} class.
     *
     * @param fragment The host fragment for the listener.
     * @param editText The EditText that this listener is attached to.
     */
    public EditorDoneListener(final ControlsFragment fragment, final ListenerEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Java's && binds tighter than ||, so this fires on any Enter key event or on the Done
        // action even when event is null.
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE){
            AppHelper.hideKeyboard(fragment.getActivity());
            // Clearing focus triggers the field's focus listener, which validates and writes the
            // value.
            editText.clearFocus();
        }
        // Returning false leaves the event unconsumed, so the default editor action handling still
        // runs after the keyboard is hidden.
        return false;
    }
}
