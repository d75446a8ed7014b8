package app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import rpc.message.payload.ParameterValue;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.views.HorizontalRadioButton;
import com.obronex.casecontroller.views.ListenerEditText;

import java.util.Date;

/**
 * Binds the controls screen on the UI thread: hides the spinner, sets writable overlays, the
 * set-point editor and the defrost button.
 */
public final class DashboardUpdater implements Runnable {
    public final ControlsFragment controller;

    public final View rootView;

    public DashboardUpdater(ControlsFragment controller, View rootView) {
        this.controller = controller;
        this.rootView = rootView;
    }

    @Override
    public final void run() {
        ControlsFragment controller = this.controller;
        View rootView = this.rootView;
        rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
        View content = rootView.findViewById(R.id.content);
        boolean defrostRunning = false;
        content.setVisibility(View.VISIBLE);
        CaseController settings = controller.controller;
        ParameterId mainSwitchId = ParameterId.MAIN_SWITCH;
        boolean mainSwitchWritable = settings.canWrite(1048586L);
        rootView.findViewById(R.id.main_switch_overlay).setVisibility(mainSwitchWritable ? View.GONE : View.VISIBLE);
        CaseController caseCleaningSettings = controller.controller;
        ParameterId caseCleaningId = ParameterId.CASE_CLEANING;
        boolean caseCleaningWritable = caseCleaningSettings.canWrite(1054361L);
        rootView.findViewById(R.id.case_cleaning_overlay).setVisibility(caseCleaningWritable ? View.GONE : View.VISIBLE);
        // switches are only rebound when nothing was written within the last two seconds
        if (new Date().getTime() - controller.lastActivity.getTime() > 2000L) {
            controller.bindRadioButton((HorizontalRadioButton) rootView.findViewById(R.id.main_switch), mainSwitchId, mainSwitchWritable);
            controller.bindRadioButton((HorizontalRadioButton) rootView.findViewById(R.id.case_cleaning), caseCleaningId, caseCleaningWritable);
        }
        boolean temperatureWritable = controller.controller.canWrite(controller.parameter.getUniqueID());
        rootView.findViewById(R.id.temperature_value).setEnabled(temperatureWritable);
        ((TextView) rootView.findViewById(R.id.temperature_value))
                .setTextColor(temperatureWritable ? controller.charcoalColor : controller.bluishGreyColor);
        rootView.findViewById(R.id.temperature_underline)
                .setBackgroundResource(temperatureWritable ? R.color.bluish_grey : R.color.light_grey_two);
        rootView.findViewById(R.id.temperature_container)
                .setVisibility(controller.parameter.isVisible(controller.controller) ? View.VISIBLE : View.GONE);
        if (controller.parameter.isVisible(controller.controller)) {
            // Assumes a reading exists once the temperature is visible, since temperature.parameterId is
            // dereferenced without a null check.
            ParameterValue temperature = controller.controller.getParameterValue(1053499L);
            String text = controller.controller.getDisplayText(temperature.parameterId);
            ListenerEditText editText = (ListenerEditText) rootView.findViewById(R.id.temperature_value);
            editText.setKeyImeChangeListener(new EditTextKeyImeListener(editText));
            // The text is not overwritten while the user is editing. The cursor is placed at the
            // end.
            if (!editText.hasFocus()) {
                editText.setText(text);
                editText.setSelection(text.length());
            }
            editText.setOnFocusChangeListener(new TemperatureFocusListener(controller, temperature, editText));
            editText.setOnEditorActionListener(new EditorDoneListener(controller, editText));
        }
        ParameterDescription defrostStateDescription = controller.controller.definitionFile.getParameterDescription(1056772L);
        ParameterDescription defrostTimeDescription = controller.controller.definitionFile.getParameterDescription(1053672L);
        ParameterDescription defrostStartDescription = controller.controller.definitionFile.getParameterDescription(1054860L);
        ParameterDescription defrostStopDescription = controller.controller.definitionFile.getParameterDescription(1054926L);
        // The defrost block is shown only when all four defrost parameters are visible.
        if (defrostStateDescription.isVisible(controller.controller) && defrostTimeDescription.isVisible(controller.controller)
                && defrostStartDescription.isVisible(controller.controller) && defrostStopDescription.isVisible(controller.controller)) {
            rootView.findViewById(R.id.defrost_container).setVisibility(View.VISIBLE);
            Object defrostState = controller.controller.readValue(defrostStateDescription.getUniqueID());
            TextView defrostButton = (TextView) rootView.findViewById(R.id.defrost_button);
            // A state value of 1 means defrost is running. Null or any other value shows the start
            // button.
            if (defrostState != null && (Integer) defrostState == 1) {
                defrostRunning = true;
            }
            // -1 is the int value of opaque white.
            defrostButton.setTextColor(defrostRunning ? controller.brightRedColor : -1);
            defrostButton.setBackgroundResource(defrostRunning ? R.drawable.white_grey_border : R.drawable.charcoal_grey_rounded_corners_5);
            defrostButton.setText(defrostRunning ? R.string.controls_defrost_stop : R.string.controls_defrost_start);
            // Only the action the button would perform is checked for write access. When it is not
            // writable, the button's click listener is removed.
            if (controller.controller.canWrite(defrostRunning ? defrostStopDescription.getUniqueID() : defrostStartDescription.getUniqueID())) {
                defrostButton.setOnClickListener(new DefrostClickListener(controller, defrostRunning, defrostStopDescription, defrostStartDescription));
            } else {
                defrostButton.setOnClickListener(null);
                defrostButton.setTextColor(controller.bluishGreyColor);
                defrostButton.setBackgroundResource(R.drawable.disabled_button);
            }
            ParameterValue defrostTime = controller.controller.getParameterValue(defrostTimeDescription.getUniqueID());
            String subtitle = controller.getString(defrostRunning ? R.string.controls_defrost_started_ago : R.string.controls_defrost_duration)
                    .replace("%1", controller.controller.getFormattedValue(defrostTime.parameterId))
                    .replace("%2", controller.controller.getUnitText(defrostTime.parameterId));
            ((TextView) rootView.findViewById(R.id.defrost_subtitle)).setText(subtitle);
        } else {
            rootView.findViewById(R.id.defrost_container).setVisibility(View.GONE);
        }
    }
}
