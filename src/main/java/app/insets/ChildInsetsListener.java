package app.insets;

import android.graphics.Rect;
import android.view.View;

import app.core.view.InsetsListener;
import app.core.view.SystemInsets;
import app.core.view.ViewHelper;

public class ChildInsetsListener implements InsetsListener {

    public final Rect insets;

    public final PagerLayout viewGroup;

    public ChildInsetsListener(PagerLayout viewPager) {
        this.viewGroup = viewPager;
        this.insets = new Rect();
    }

    @Override
    public SystemInsets onApplyWindowInsets(View view, SystemInsets windowInsets) {
        SystemInsets insets = ViewHelper.applyInsets(view, windowInsets);

        if (insets.isConsumed()) {
            // Consumed insets are returned unchanged and the children are not visited.
            return insets;
        }

        // Keeps the smallest inset that any child reports on each side
        Rect crop = this.insets;
        // Starts from the parent's values, so the result never exceeds them.
        crop.left = insets.getLeft();
        crop.top = insets.getTop();
        crop.right = insets.getRight();
        crop.bottom = insets.getBottom();
        int childCount = this.viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            SystemInsets inset = ViewHelper.dispatchInsets(this.viewGroup.getChildAt(i), insets);
            crop.left = Math.min(inset.getLeft(), crop.left);
            crop.top = Math.min(inset.getTop(), crop.top);
            crop.right = Math.min(inset.getRight(), crop.right);
            crop.bottom = Math.min(inset.getBottom(), crop.bottom);
        }
        return insets.replace(crop.left, crop.top, crop.right, crop.bottom);
    }
}
