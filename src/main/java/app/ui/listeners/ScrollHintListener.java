/*
 * Scroll listener that keeps a hint image visible only while content remains below the visible
 * part of a scroll view.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

public final class ScrollHintListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollView scrollView;
    public final ImageView scrollHint;

    // Hides the hint once the content has been scrolled to its end
    @Override
    public final void onScrollChanged() {
        // Compares the first child's bottom with the bottom of the viewport: a child bottom of
        // 1200 with height 800 and scrollY 400 gives 1200 <= 1200, so the hint hides.
        if (scrollView.getChildAt(0).getBottom() <= scrollView.getHeight() + scrollView.getScrollY()) {
            scrollHint.setVisibility(View.GONE);
        } else {
            scrollHint.setVisibility(View.VISIBLE);
        }
    }

    public ScrollHintListener(ScrollView scrollView, ImageView scrollHint) {
        this.scrollView = scrollView;
        this.scrollHint = scrollHint;
    }
}
