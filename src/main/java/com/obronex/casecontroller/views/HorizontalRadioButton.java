package com.obronex.casecontroller.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners2.RadioThumbAnimator;
import app.ui.listeners2.RadioTouchListener;

import com.obronex.akconnect.R;

/**
 * Three-way segmented switch under a title. An indicator a third as wide as the view slides behind
 * the selected option; a null position selects none and hides it.
 */
public class HorizontalRadioButton extends LinearLayout
{
    /**
     * The ordinal is also the index into optionViews and the number of thirds to offset by, so the
     * order must stay LEFT, CENTER, RIGHT.
     */
    public enum RadioPosition
    {
        LEFT, CENTER, RIGHT
    }

    public interface RadioOptionListener
    {
        void onOptionSelected(RadioPosition position);
    }

    public RadioPosition selectedPosition;
    public RadioOptionListener positionListener;

    public View selectionIndicator;
    public TextView titleView;
    public TextView[] optionViews;

    public void setLabels(final String title, final String left, final String center, final String right)
    {
        titleView.setText(title);
        optionViews[0].setText(left);
        optionViews[1].setText(center);
        optionViews[2].setText(right);
    }

    public void setStateListener(final RadioOptionListener positionListener)
    {
        this.positionListener = positionListener;
    }

    /**
     * Shows the position at once and does not tell the listener, as when the value is read.
     */
    public void setState(final RadioPosition position)
    {
        setPosition(position, false);
    }

    public final void setPosition(final RadioPosition position, final boolean animate)
    {
        // A null position hides the indicator and parks it at offset 0.
        selectionIndicator.setVisibility(position == null ? View.INVISIBLE : View.VISIBLE);

        // This uses the current width, which is 0 before the first layout; onSizeChanged places
        // the indicator again once the real width is known.
        final float target = indicatorOffset(position, getWidth());

        if(animate)
        {
            // Starts from the indicator's present offset, not from the old option's place.
            final ValueAnimator animator = ValueAnimator.ofFloat(selectionIndicator.getTranslationX(), target);
            animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.addUpdateListener(new RadioThumbAnimator(this));
            animator.start();
        }
        else
        {
            selectionIndicator.setTranslationX(target);
        }

        // The option over the indicator is white, the others charcoal.
        for(int i = 0; i < optionViews.length; i++)
            optionViews[i].setTextColor(getContext().getColor(position != null && position.ordinal() == i ? android.R.color.white : R.color.charcoal_grey));

        // This method never calls positionListener.
        this.selectedPosition = position;
    }

    private static float indicatorOffset(final RadioPosition position, final int width)
    {
        // Float division. On a 300 px view CENTER gives 1 * 300 / 3 = 100 and RIGHT gives 200.
        return position == null ? 0.0f : position.ordinal() * width / 3.0f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The indicator covers one option, a third of the width.
        selectionIndicator.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) / 3;
        // The width is set before super.onMeasure so the children are measured with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A position set before the first layout was placed with a width of 0, so it is placed
        // again.
        selectionIndicator.setTranslationX(indicatorOffset(selectedPosition, width));
    }

    public HorizontalRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOrientation(VERTICAL);
        // The layout's views become children of this one, and the findViewById calls below need
        // them there.
        inflate(getContext(), R.layout.horizontal_radio_button, this);

        selectionIndicator = findViewById(R.id.selection_indicator);
        titleView = findViewById(R.id.title);
        optionViews = new TextView[]{findViewById(R.id.left_title), findViewById(R.id.center_title), findViewById(R.id.right_title)};

        setOnTouchListener(new RadioTouchListener(this));
    }
}
