/*
 * Refreshes the controls screen from the ControlsFragment's controller: hides the spinner, shows
 * the content, and styles each control as enabled or disabled according to the controller's write
 * permissions. The temperature field is filled only when it is not focused, and it gets new
 * listeners for the back key, focus and Done. The defrost section appears only when its four
 * parameters are all visible. Its button offers start or stop according to the defrost state.
 */
package app.ui.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.casecontroller.ParameterId;
import rpc.message.payload.ParameterValue;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.views.ListenerEditText;

import java.util.Date;

public final class DashboardUpdater implements Runnable {
    public final ControlsFragment fragment;

    public final View rootView;

    public DashboardUpdater(ControlsFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public final void run() {
        rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
        View content = rootView.findViewById(R.id.content);
        boolean defrostRunning = false;
        content.setVisibility(View.VISIBLE);
        ParameterId mainSwitchId = ParameterId.MAIN_SWITCH;
        boolean mainSwitchWritable = fragment.controller.canWrite(mainSwitchId.registerCode);
        // The overlay covers a switch that cannot be written and is GONE when it can.
        rootView.findViewById(R.id.main_switch_overlay).setVisibility(mainSwitchWritable ? View.GONE : View.VISIBLE);
        ParameterId caseCleaningId = ParameterId.CASE_CLEANING;
        boolean caseCleaningWritable = fragment.controller.canWrite(caseCleaningId.registerCode);
        rootView.findViewById(R.id.case_cleaning_overlay).setVisibility(caseCleaningWritable ? View.GONE : View.VISIBLE);
        // switches are only rebound when nothing was written within the last two seconds
        if (new Date().getTime() - fragment.lastActivity.getTime() > 2000L) {
            fragment.bindRadioButton(rootView.findViewById(R.id.main_switch), mainSwitchId, mainSwitchWritable);
            fragment.bindRadioButton(rootView.findViewById(R.id.case_cleaning), caseCleaningId, caseCleaningWritable);
        }
        // Write access follows fragment.parameter, while the value shown below is read from the
        // CUT_OUT register.
        boolean temperatureWritable = fragment.controller.canWrite(fragment.parameter.getUniqueID());
        rootView.findViewById(R.id.temperature_value).setEnabled(temperatureWritable);
        ((TextView) rootView.findViewById(R.id.temperature_value))
                .setTextColor(temperatureWritable ? fragment.charcoalColor : fragment.bluishGreyColor);
        rootView.findViewById(R.id.temperature_underline)
                .setBackgroundResource(temperatureWritable ? R.color.bluish_grey : R.color.light_grey_two);
        rootView.findViewById(R.id.temperature_container)
                .setVisibility(fragment.parameter.isVisible(fragment.controller) ? View.VISIBLE : View.GONE);
        if (fragment.parameter.isVisible(fragment.controller)) {
            // Assumes a reading exists once the temperature is visible, since temperature.parameterId is
            // dereferenced without a null check.
            ParameterValue temperature = fragment.controller.getParameterValue(ParameterId.CUT_OUT.registerCode);
            String text = fragment.controller.getDisplayText(temperature.parameterId);
            ListenerEditText editText = rootView.findViewById(R.id.temperature_value);
            editText.setKeyImeChangeListener(new EditTextKeyImeListener(editText));
            // Leaves the text alone while the user is typing; otherwise it places the cursor at
            // the end of the new text.
            if (!editText.hasFocus()) {
                editText.setText(text);
                editText.setSelection(text.length());
            }
            // Listeners are replaced on every run, so they hold the reading from this refresh.
            editText.setOnFocusChangeListener(new TemperatureFocusListener(fragment, temperature, editText));
            editText.setOnEditorActionListener(new EditorDoneListener(fragment, editText));
        }
        ParameterDescription defrostStateDescription = fragment.controller.definitionFile.getParameterDescription(ParameterId.MC_DEFROST_STATE.registerCode);
        ParameterDescription defrostTimeDescription = fragment.controller.definitionFile.getParameterDescription(ParameterId.DEFROST_TIME.registerCode);
        ParameterDescription defrostStartDescription = fragment.controller.definitionFile.getParameterDescription(ParameterId.START_DEFROST.registerCode);
        ParameterDescription defrostStopDescription = fragment.controller.definitionFile.getParameterDescription(ParameterId.STOP_DEFROST.registerCode);
        if (defrostStateDescription.isVisible(fragment.controller) && defrostTimeDescription.isVisible(fragment.controller)
                && defrostStartDescription.isVisible(fragment.controller) && defrostStopDescription.isVisible(fragment.controller)) {
            rootView.findViewById(R.id.defrost_container).setVisibility(View.VISIBLE);
            Object defrostState = fragment.controller.readValue(defrostStateDescription.getUniqueID());
            TextView defrostButton = rootView.findViewById(R.id.defrost_button);
            // Only a state value of exactly 1 counts as running; null or any other value shows the
            // start action.
            if (defrostState != null && (Integer) defrostState == 1) {
                defrostRunning = true;
            }
            defrostButton.setTextColor(defrostRunning ? fragment.brightRedColor : Color.WHITE);
            defrostButton.setBackgroundResource(defrostRunning ? R.drawable.white_grey_border : R.drawable.charcoal_grey_rounded_corners_5);
            defrostButton.setText(defrostRunning ? R.string.controls_defrost_stop : R.string.controls_defrost_start);
            // Only the action the button would perform is checked for write access. When it is not
            // writable, the button's click listener is removed.
            if (fragment.controller.canWrite(defrostRunning ? defrostStopDescription.getUniqueID() : defrostStartDescription.getUniqueID())) {
                defrostButton.setOnClickListener(new DefrostClickListener(fragment, defrostRunning, defrostStopDescription, defrostStartDescription));
            } else {
                defrostButton.setOnClickListener(null);
                defrostButton.setTextColor(fragment.bluishGreyColor);
                defrostButton.setBackgroundResource(R.drawable.disabled_button);
            }
            ParameterValue defrostTime = fragment.controller.getParameterValue(defrostTimeDescription.getUniqueID());
            // %1 becomes the formatted defrost time and %2 its unit, in the started-ago text while
            // running and the duration text otherwise; e.g. a template "%1 %2" with 12 and min
            // gives "12 min".
            String subtitle = fragment.getString(defrostRunning ? R.string.controls_defrost_started_ago : R.string.controls_defrost_duration)
                    .replace("%1", fragment.controller.getFormattedValue(defrostTime.parameterId))
                    .replace("%2", fragment.controller.getUnitText(defrostTime.parameterId));
            ((TextView) rootView.findViewById(R.id.defrost_subtitle)).setText(subtitle);
        } else {
            rootView.findViewById(R.id.defrost_container).setVisibility(View.GONE);
        }
    }
}
