/*
 * Touch handler for a three-option HorizontalRadioButton. It splits the touched view into equal
 * thirds, moves the selection to the third under the touch, and reports the new position to the
 * button's listener.
 */
package app.ui.listeners2;

import android.view.MotionEvent;
import android.view.View;

import com.obronex.casecontroller.views.HorizontalRadioButton;

public final class RadioTouchListener implements View.OnTouchListener {
    public final HorizontalRadioButton radioButton;

    public RadioTouchListener(HorizontalRadioButton horizontalRadioButton) {
        this.radioButton = horizontalRadioButton;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are ignored while the button is disabled or before any position has been set.
        if (this.radioButton.isEnabled() && this.radioButton.selectedPosition != null) {
            // Uses integer division: a width of 301 gives borders at 100 and 200, so the right
            // third gets the leftover pixel.
            int width = view.getWidth() / 3;
            if (motionEvent.getX() < ((float) width)) {
                if (this.radioButton.selectedPosition != HorizontalRadioButton.RadioPosition.LEFT) {
                    this.radioButton.setPosition(HorizontalRadioButton.RadioPosition.LEFT, true);
                    // The listener is given the position read back after setPosition, so it sees
                    // the newly applied value.
                    this.radioButton.positionListener.onOptionSelected(this.radioButton.selectedPosition);
                    return true;
                }
            } else if (motionEvent.getX() < ((float) (width * 2))) {
                if (this.radioButton.selectedPosition != HorizontalRadioButton.RadioPosition.CENTER) {
                    this.radioButton.setPosition(HorizontalRadioButton.RadioPosition.CENTER, true);
                    this.radioButton.positionListener.onOptionSelected(this.radioButton.selectedPosition);
                    return true;
                }
            } else if (this.radioButton.selectedPosition != HorizontalRadioButton.RadioPosition.RIGHT) {
                this.radioButton.setPosition(HorizontalRadioButton.RadioPosition.RIGHT, true);
                this.radioButton.positionListener.onOptionSelected(this.radioButton.selectedPosition);
                return true;
            }
            motionEvent.toString();
        }
        // False is returned when the touch falls in the already selected third or is ignored, so
        // the event is not consumed.
        return false;
    }
}
