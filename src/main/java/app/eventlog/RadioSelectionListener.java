/*
 * Passes the chosen radio position on to the channel item's optionListener, read at the moment of
 * selection.
 */
package app.eventlog;

import com.obronex.casecontroller.views.HorizontalRadioButton;

public final class RadioSelectionListener implements HorizontalRadioButton.RadioOptionListener {
    public final IoChannelAdapter.IoChannelItem holder;

    @Override
    public final void onOptionSelected(HorizontalRadioButton.RadioPosition radioOptionState) {
        this.holder.optionListener.onOptionSelected(radioOptionState);
    }

    public RadioSelectionListener(IoChannelAdapter.IoChannelItem ioChannelItem) {
        this.holder = ioChannelItem;
    }
}
