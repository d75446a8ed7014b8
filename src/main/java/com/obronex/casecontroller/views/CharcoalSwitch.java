/*
 * A two-state switch view built from an inflated layout with a dot view and a background view.
 * applyState moves the dot by changing its left margin, either at once or through a ValueAnimator.
 * It then picks the background and alpha from the checked and enabled states and stores the
 * checked state last. A click listener receives the switch itself.
 */
package com.obronex.casecontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import app.ui.listeners2.CharcoalSwitchClickListener;
import app.ui.listeners2.CharcoalThumbAnimator;
import app.util.AppHelper;

import com.obronex.akconnect.R;

public class CharcoalSwitch extends RelativeLayout
{
    /**
     * Stays null until the first applyState call, and setEnabled uses that to skip restyling.
     */
    public Boolean checkedState;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public View dotView, backgroundView;

    public boolean getState()
    {
        return checkedState;
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);

        // Reapplies the current state without animation so the background and alpha match the new
        // enabled flag.
        if(checkedState != null)
            setState(checkedState);
    }

    public void setOnCheckedChangedListener(final CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        this.checkedChangeListener = checkedChangeListener;
    }

    public synchronized void setState(boolean checked)
    {
        applyState(checked, false);
    }

    public final synchronized void applyState(final boolean checked, final boolean animate)
    {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotView.getLayoutParams();

        // When checked, the dot's target margin is switch width minus dot width minus marginPx;
        // when unchecked it is marginPx. Example: a width of 50 px, a dot of 24 px and a marginPx
        // of -2 give 28 and -2.
        final int marginPx = AppHelper.dpToPx(getContext(), -1.0f);

        if(animate)
        {
            final ValueAnimator animator = ValueAnimator.ofInt(layoutParams.leftMargin, checked ? getContext().getResources().getDimensionPixelSize(R.dimen.charcoal_switch_width) - getContext().getResources().getDimensionPixelSize(R.dimen.charcoal_switch_dot_width) - marginPx : marginPx);
            animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.addUpdateListener(new CharcoalThumbAnimator(this, layoutParams));
            animator.start();
        }
        else
        {
            layoutParams.leftMargin = checked ? getContext().getResources().getDimensionPixelSize(R.dimen.charcoal_switch_width) - getContext().getResources().getDimensionPixelSize(R.dimen.charcoal_switch_dot_width) - marginPx : marginPx;
            dotView.setLayoutParams(layoutParams);
        }

        backgroundView.setBackgroundResource(checked ? R.drawable.switch_charcoal_background : R.drawable.switch_white_background);

        // A disabled switch replaces the background chosen above, and when it is also unchecked it
        // is drawn at half opacity.
        if(!isEnabled())
        {
            backgroundView.setBackgroundResource(checked ? R.drawable.switch_on_disabled_background : R.drawable.switch_white_background);
            setAlpha(checked ? 1.0f : 0.5f);
        }
        else
        {
            setAlpha(1.0f);
        }

        this.checkedState = checked;
    }

    public CharcoalSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflate(getContext(), R.layout.charcoal_switch, this);

        dotView = findViewById(R.id.dot);
        backgroundView = findViewById(R.id.background);

        setOnClickListener(new CharcoalSwitchClickListener(this));
    }
}
