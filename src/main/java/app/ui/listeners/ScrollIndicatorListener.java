/*
 * Shows a scroll-more indicator image while a ScrollView still has content below its visible area,
 * and hides it once the bottom is reached.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

public final class ScrollIndicatorListener implements ViewTreeObserver.OnScrollChangedListener
{
    public final ScrollView scrollView;
    public final ImageView indicator;

    public ScrollIndicatorListener( ScrollView parameter, ImageView indicator )
    {
        this.scrollView = parameter;
        this.indicator = indicator;
    }

    @Override
    public final void onScrollChanged()
    {
        ScrollView sw = this.scrollView;
        ImageView indicatorImageView = this.indicator;

        // Only the first child is measured, since a ScrollView holds its content in one child.
        int bottomOfChild = sw.getChildAt(0).getBottom();
        int bottomOfVisibleWindow = sw.getHeight() + sw.getScrollY();

        // Example: a child bottom of 1200 with height 800 and scrollY 400 gives 1200 <= 1200, so
        // the indicator hides; at scrollY 300 it stays visible.
        if ( bottomOfChild <= bottomOfVisibleWindow )
        {
            indicatorImageView.setVisibility(View.GONE);
        }
        else
        {
            indicatorImageView.setVisibility(View.VISIBLE);
        }
    }
}
