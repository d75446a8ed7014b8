/*
 * Lays out visible children from left to right and wraps them into a new row when the next one
 * would pass the end padding, unless singleLine is set. onMeasure sizes the view by running the
 * same wrapping with left and right padding and margins, then fits the result to the parent's
 * measure spec. onLayout rebuilds the row lists and starts each row at an offset chosen by
 * horizontal gravity. It places each child within its row height by vertical gravity and mirrors
 * horizontal bounds in right-to-left layouts.
 */
package com.obronex.casecontroller.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.res.AttrIds;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup
{
    /**
     * These are parallel lists indexed by row: the children, the x offset where the row starts,
     * and the height of the row's tallest child. All three are cleared and refilled on every
     * onLayout.
     */
    public final List<List<View>> rows = new ArrayList<>();
    public final List<Integer> rowStarts = new ArrayList<>();
    public final List<Integer> rowHeights = new ArrayList<>();

    public boolean singleLine = false;

    public int itemSpacing, lineSpacing;
    public int gravity;

    /**
     * Row widths include itemSpacing after the last item, so that trailing spacing is removed
     * before aligning; a row narrower than one spacing is used as it is. Example: padding 10 on
     * each side of a 300 px view, a row width of 130 with spacing 10 and center factor 0.5 give 10
     * + (280 - 120) * 0.5 = 90.
     */
    public final int alignOffset(final int itemsLength, final float factor)
    {
        final int offsetLength = itemsLength >= itemSpacing ? itemsLength - itemSpacing : itemsLength;
        return getPaddingStart() + (int) ((getWidth() - getPaddingStart() - getPaddingEnd() - offsetLength) * factor);
    }

    public final float alignFactor(final int gravity)
    {
        // Only the gravity bits under the given mask are compared, so one call serves either axis.
        // Unmatched values, including START and TOP, give 0.
        switch(this.gravity & gravity)
        {
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.CENTER_VERTICAL:
                return 0.5f;
            case Gravity.BOTTOM:
            case Gravity.END:
                return 1.0f;
            // Plain left and right keep their side in a right-to-left layout, which is mirrored.
            case Gravity.RIGHT:
                return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0.0f : 1.0f;
            case Gravity.LEFT:
                return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1.0f : 0.0f;
            default:
                return 0.0f;
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // onLayout and onMeasure cast every child's params to FlowLayoutParams, so other types are
        // rejected here and converted by generateLayoutParams.
        return super.checkLayoutParams(layoutParams) && layoutParams instanceof FlowLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        return new FlowLayoutParams(layoutParams);
    }

    public int getItemSpacing()
    {
        return itemSpacing;
    }

    public int getLineSpacing()
    {
        return lineSpacing;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        rows.clear();
        rowStarts.clear();
        rowHeights.clear();

        // With no children the row lists stay empty and nothing is placed.
        if(getChildCount() == 0)
            return;

        final boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        int positionX = getPaddingStart();
        int positionY = getPaddingTop();

        final float horizontalAlignFactor = alignFactor(Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        final float verticalAlignFactor = alignFactor(Gravity.VERTICAL_GRAVITY_MASK);

        // Positions are measured from this view's own left edge, so the wrap limit is the full
        // width less the end padding.
        final int maxLineWidth = right - left - getPaddingEnd();

        int rowHeight = 0;
        int actualRowWidth = 0;

        List<View> row = new ArrayList<>();

        for(int i = 0; i < getChildCount(); i++)
        {
            final View view = getChildAt(i);

            if(view.getVisibility() == View.GONE)
                continue;

            final FlowLayoutParams layoutParams = (FlowLayoutParams) view.getLayoutParams();

            final int marginStart = layoutParams.getMarginStart();
            final int marginEnd = layoutParams.getMarginEnd();

            // A child that would pass the limit closes the current row, recording its height and
            // aligned start, and begins a new row at the start padding.
            if(!singleLine && positionX + marginStart + view.getMeasuredWidth() > maxLineWidth)
            {
                rows.add(row);
                rowHeights.add(rowHeight);
                rowStarts.add(alignOffset(actualRowWidth, horizontalAlignFactor));

                row = new ArrayList<>();
                positionX = getPaddingStart();

                rowHeight = 0;
                actualRowWidth = 0;
            }

            view.getMeasuredHeight();

            rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            // positionX drives the wrap test, while actualRowWidth is the row's own width, with
            // spacing after each item, for alignOffset.
            positionX += marginStart + view.getMeasuredWidth() + marginEnd + itemSpacing;
            actualRowWidth += marginStart + view.getMeasuredWidth() + marginEnd + itemSpacing;

            row.add(view);
        }

        // The last row is closed here because the loop only closes a row when the next child does
        // not fit.
        rows.add(row);
        rowHeights.add(rowHeight);
        rowStarts.add(alignOffset(actualRowWidth, horizontalAlignFactor));

        // rowHeight is set from rowHeights inside the body, so the step of this loop advances
        // positionY by that row's height plus lineSpacing.
        for(int rowIndex = 0; rowIndex < rows.size(); rowIndex++, positionY += rowHeight + lineSpacing)
        {
            final List<View> rowContent = rows.get(rowIndex);
            rowHeight = rowHeights.get(rowIndex);
            positionX = rowStarts.get(rowIndex);

            for(int itemIndex = 0; itemIndex < rowContent.size(); itemIndex++)
            {
                final View view = rowContent.get(itemIndex);
                final FlowLayoutParams layoutParams = (FlowLayoutParams) view.getLayoutParams();

                final int marginStart = layoutParams.getMarginStart();
                final int marginEnd = layoutParams.getMarginEnd();

                final int leftBound = positionX + marginStart;
                final int rightBound = leftBound + view.getMeasuredWidth();

                // Vertical gravity places the child within the row height: a 20 px child in a 40
                // px row with center gravity sits 10 px below positionY.
                final int topBound = (int) ((rowHeight - view.getMeasuredHeight()) * verticalAlignFactor) + positionY;
                final int bottomBound = topBound + view.getMeasuredHeight();

                // In RTL the horizontal bounds are mirrored around the full width.
                if(rtl)
                    view.layout(right - left - rightBound, topBound, right - left - leftBound, bottomBound);
                else
                    view.layout(leftBound, topBound, rightBound, bottomBound);

                positionX += marginStart + view.getMeasuredWidth() + marginEnd + itemSpacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int lineWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int lineHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under UNSPECIFIED the limit is Integer.MAX_VALUE less the right padding, so rows wrap
        // only past that bound.
        final int maxLineWidth = widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY ? lineWidth : Integer.MAX_VALUE;

        int measuredWidth = 0, measuredHeight = getPaddingTop();

        int positionX = getPaddingLeft();
        int positionY = getPaddingTop();

        final int actualLineWidth = maxLineWidth - getPaddingRight();

        for(int i = 0; i < getChildCount(); i++)
        {
            final View view = getChildAt(i);

            if(view.getVisibility() == View.GONE)
                continue;

            // Each visible child is measured with this view's own specs before its size is read.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            final FlowLayoutParams layoutParams = (FlowLayoutParams) view.getLayoutParams();

            final int marginLeft = layoutParams.leftMargin;
            final int marginRight = layoutParams.rightMargin;

            // Example: a limit of 200, no padding, item spacing 10 and two 120 px children. The
            // first ends at 120 and positionX becomes 130, so 130 + 120 > 200 sends the second
            // child to a new row.
            if(positionX + marginLeft + view.getMeasuredWidth() > actualLineWidth && !singleLine)
            {
                positionX = getPaddingLeft();
                // A new row begins below the tallest child of the row before.
                positionY = measuredHeight + lineSpacing;
            }

            final int offsetX = positionX + marginLeft;
            final int usedWidth = offsetX + view.getMeasuredWidth();
            final int usedHeight = positionY + view.getMeasuredHeight();

            measuredWidth = Math.max(measuredWidth, usedWidth);
            // The height reaches the bottom of the tallest child so far.
            measuredHeight = Math.max(measuredHeight, usedHeight);

            positionX += marginLeft + view.getMeasuredWidth() + marginRight + itemSpacing;

            // The right margin of the last child is not part of usedWidth, so it is added once
            // here.
            if(i == getChildCount() - 1)
                measuredWidth += marginRight;
        }

        measuredWidth += getPaddingRight();
        measuredHeight += getPaddingBottom();

        // Take into account that a parent might require a specific size
        switch(widthMode)
        {
            case MeasureSpec.EXACTLY:
                measuredWidth = lineWidth;
                break;
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(measuredWidth, lineWidth);
                break;
            default: // UNSPECIFIED
                break;
        }

        // Take into account that a parent might require a specific size
        switch(heightMode)
        {
            case MeasureSpec.EXACTLY:
                measuredHeight = lineHeight;
                break;
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(measuredHeight, lineHeight);
                break;
            default: // UNSPECIFIED
                break;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Negative input becomes 0, and defaults are filled in only when the value differs from the
     * current one. The constructor's default of -1 becomes 0, which equals the initial field, so
     * gravity stays 0 and alignFactor treats it as start and top.
     */
    public void setGravity(final int gravity)
    {
        int localGravity = gravity < 0 ? 0 : gravity;

        if(this.gravity != localGravity)
        {
            if((localGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)
            {
                localGravity |= Gravity.START;
            }

            if((localGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            {
                localGravity |= Gravity.TOP;
            }

            this.gravity = localGravity;

            requestLayout();
        }
    }

    /**
     * No relayout is requested here, so the new spacing takes effect at the next measure and
     * layout pass.
     */
    public void setItemSpacing(int itemSpacing)
    {
        this.itemSpacing = itemSpacing;
    }

    public void setLineSpacing(int lineSpacing)
    {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Like the spacing setters, this requests no layout by itself.
     */
    public void setSingleLine(boolean singleLine)
    {
        this.singleLine = singleLine;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new FlowLayoutParams(getContext(), attrs);
    }

    public static class FlowLayoutParams extends MarginLayoutParams
    {
        public FlowLayoutParams(final int width, final int height)
        {
            super(width, height);
        }

        public FlowLayoutParams(final ViewGroup.LayoutParams layoutParams)
        {
            super(layoutParams);
        }

        public FlowLayoutParams(final Context context, final AttributeSet attrs)
        {
            super(context, attrs);

            // The TypedArray is recycled in finally, so it is released even if a read throws.
            final TypedArray attrValues = context.obtainStyledAttributes(attrs, AttrIds.E_attrsSecondary);

            try
            {
                final int gravity = attrValues.getInt(0, -1);
            }
            finally
            {
                attrValues.recycle();
            }
        }
    }

    public FlowLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs, 0);

        // Indices 0, 1 and 2 of AttrIds.E_attrsPrimary give gravity, item spacing and line spacing.
        final TypedArray attrValues = context.getTheme().obtainStyledAttributes(attrs, AttrIds.E_attrsPrimary, 0, 0);

        // Both spacings default to 0 px when not set. Gravity goes through setGravity, so the
        // negative default becomes 0.
        lineSpacing = attrValues.getDimensionPixelSize(2, 0);
        itemSpacing = attrValues.getDimensionPixelSize(1, 0);
        setGravity(attrValues.getInt(0, -1));

        attrValues.recycle();
    }
}
