/*
 * Passes a click on to the option item's own click listener, and does nothing while that listener
 * is null.
 */
package app.eventlog;

import android.view.View;

public final class ForwardingClickListener implements View.OnClickListener {
    public final OptionListAdapter.OptionItem holder;

    @Override
    public final void onClick(View view) {
        // The listener is read at click time, so a listener set on the item after binding is still
        // used.
        View.OnClickListener onClickListener = this.holder.clickListener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public ForwardingClickListener(OptionListAdapter.OptionItem optionItem) {
        this.holder = optionItem;
    }
}
