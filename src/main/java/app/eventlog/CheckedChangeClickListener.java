/*
 * Turns a click into a call to the item's checkedListener, passing no button and a checked value
 * of true.
 */
package app.eventlog;

import android.view.View;

public final class CheckedChangeClickListener implements View.OnClickListener {
    public final IoChannelAdapter.IoChannelItem holder;

    @Override
    public final void onClick(View view) {
        this.holder.checkedListener.onCheckedChanged(null, true);
    }

    public CheckedChangeClickListener(IoChannelAdapter.IoChannelItem ioChannelItem) {
        this.holder = ioChannelItem;
    }
}
