package com.obronex.casecontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.listeners2.SwitchThumbAnimator;
import app.ui.listeners2.SwitchTouchListener;

import com.obronex.akconnect.R;

/**
 * Two-way segmented switch. An indicator half as wide as the view slides behind the left or the
 * right title, and the side last applied is kept in state.
 */
public class HorizontalSwitchButton extends RelativeLayout
{
    public enum SwitchSide
    {
        LEFT, RIGHT
    }

    public interface StateListener
    {
        void onSwitchSide(SwitchSide side);
    }

    /**
     * Null until a side is first set; onSizeChanged then leaves the indicator on the left.
     */
    public SwitchSide state;
    public StateListener stateListener;

    public View selectionIndicator;
    public TextView leftTitle, rightTitle;

    public void setStateListener(final StateListener stateListener)
    {
        this.stateListener = stateListener;
    }

    /**
     * Shows the side at once and does not tell the listener, as when a list row is bound.
     */
    public void setSwitchState(final SwitchSide side)
    {
        setSide(side, false, false);
    }

    public final void setSide(final SwitchSide side, final boolean animate, final boolean notifyListener)
    {
        // On a 400 px view RIGHT moves the indicator to 200. Any other side, null included, leaves
        // it at 0, and null leaves both titles charcoal.
        final float target = side == SwitchSide.RIGHT ? getWidth() / 2.0f : 0.0f;

        if(animate)
        {
            // Starts from the indicator's present offset.
            final ValueAnimator animator = ValueAnimator.ofFloat(selectionIndicator.getTranslationX(), target);
            animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.addUpdateListener(new SwitchThumbAnimator(this));
            animator.start();
        }
        else
        {
            selectionIndicator.setTranslationX(target);
        }

        // The title over the indicator is white, the other one charcoal.
        leftTitle.setTextColor(getContext().getColor(side == SwitchSide.LEFT ? android.R.color.white : R.color.charcoal_grey));
        rightTitle.setTextColor(getContext().getColor(side == SwitchSide.RIGHT ? android.R.color.white : R.color.charcoal_grey));

        // Stored before the listener is told, so a listener reading state sees the new side.
        this.state = side;

        // With notifyListener true a listener must have been set, or this throws
        // NullPointerException.
        if(notifyListener)
            stateListener.onSwitchSide(side);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The indicator covers one title, half the width.
        selectionIndicator.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) / 2;
        // Set before super.onMeasure so the children are measured with half the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A side set before the first layout was placed with a width of 0, so it is placed again.
        selectionIndicator.setTranslationX(state == SwitchSide.RIGHT ? width / 2.0f : 0.0f);
    }

    public HorizontalSwitchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The titles and the indicator must be inflated before the findViewById calls below.
        inflate(getContext(), R.layout.horizontal_switch_button, this);

        selectionIndicator = findViewById(R.id.selection_indicator);
        leftTitle = findViewById(R.id.left_title);
        rightTitle = findViewById(R.id.right_title);

        setOnTouchListener(new SwitchTouchListener(this));
    }
}
