package com.obronex.casecontroller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports keys before the keyboard (IME) handles them, such as the back key that
 * closes the keyboard.
 */
public class ListenerEditText extends EditText
{
    public interface KeyImeListener
    {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    public KeyImeListener keyImeListener;

    public void setKeyImeChangeListener(KeyImeListener keyImeListener)
    {
        this.keyImeListener = keyImeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Called for every key event, down and up alike. A listener must be set first, or this
        // throws NullPointerException.
        keyImeListener.onKeyIme(keyCode, event);

        // The listener cannot consume the key; super always handles it too.
        return super.onKeyPreIme(keyCode, event);
    }

    public ListenerEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
