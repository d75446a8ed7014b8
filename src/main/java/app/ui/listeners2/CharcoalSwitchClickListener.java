/*
 * Click handler that flips a CharcoalSwitch's checked state, then tells the switch's own
 * checked-change listener the new value.
 */
package app.ui.listeners2;

import android.view.View;
import android.widget.CompoundButton;

import com.obronex.casecontroller.views.CharcoalSwitch;

public final class CharcoalSwitchClickListener implements View.OnClickListener {
    public final CharcoalSwitch charcoalSwitch;

    public CharcoalSwitchClickListener(CharcoalSwitch charcoalSwitch) {
        this.charcoalSwitch = charcoalSwitch;
    }

    @Override
    public final void onClick(View view) {
        Boolean bool = this.charcoalSwitch.checkedState;
        // A null state gives false, so the first click on an unset switch leaves it unchecked
        // rather than checked.
        this.charcoalSwitch.applyState(bool != null && !bool, true);
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.charcoalSwitch.checkedChangeListener;
        if (onCheckedChangeListener != null) {
            // The listener gets null as the button, so it can rely only on the boolean argument.
            onCheckedChangeListener.onCheckedChanged(null, this.charcoalSwitch.checkedState);
        }
    }
}
