/*
 * Turns a click on a child view into a click on its row's whole view, so both run the row's own
 * click listener.
 */
package app.eventlog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        this.viewHolder.itemView.performClick();
    }

    public ViewHolderClickListener(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
