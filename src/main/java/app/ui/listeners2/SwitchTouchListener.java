/*
 * Touch handler for a two-sided HorizontalSwitchButton. A touch in the left half selects LEFT and
 * one in the right half selects RIGHT, each through setSide with both flags true, unless that side
 * is already chosen.
 */
package app.ui.listeners2;

import android.view.MotionEvent;
import android.view.View;

import com.obronex.casecontroller.views.HorizontalSwitchButton;

public class SwitchTouchListener implements View.OnTouchListener {

    public final HorizontalSwitchButton switchButton;

    public SwitchTouchListener(HorizontalSwitchButton switchButton) {
        this.switchButton = switchButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A cancelled gesture changes nothing and is not consumed.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        int width = v.getWidth() / 2;

        if (event.getX() < (float) width
                && switchButton.state != HorizontalSwitchButton.SwitchSide.LEFT) {
            switchButton.setSide(HorizontalSwitchButton.SwitchSide.LEFT, true, true);
            return true;
        }

        // A touch exactly on the midpoint fails both tests and is not consumed. For example, a
        // width of 200 splits at x 100.
        if (event.getX() > (float) width
                && switchButton.state != HorizontalSwitchButton.SwitchSide.RIGHT) {
            switchButton.setSide(HorizontalSwitchButton.SwitchSide.RIGHT, true, true);
            return true;
        }

        return false;
    }

}
