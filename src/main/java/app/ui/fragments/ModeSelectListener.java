/*
 * Turns a choice on a three-position HorizontalRadioButton into a parameter write: the chosen
 * position selects one of three enumeration values, whose numeric value is written under the
 * parameter description's unique ID and whose text goes into an analytics event. The ParameterId
 * passed in as source only picks the analytics label and plays no part in the write itself.
 */
package app.ui.fragments;

import app.analytics.LogCategory;
import app.casecontroller.ParameterId;
import app.tracking.AnalyticsLogger;

import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalRadioButton;

import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

import java.util.Date;

/**
 * Writes the selected option of a three-way switch to the device and logs the change.
 */
public final class ModeSelectListener implements HorizontalRadioButton.RadioOptionListener {
    public final ControlsFragment owner;
    public final EnumerationDescription.EnumerationValue leftOption;
    public final EnumerationDescription.EnumerationValue centerOption;
    public final EnumerationDescription.EnumerationValue rightOption;
    public final ParameterDescription parameter;
    public final ParameterId source;

    public ModeSelectListener(final ControlsFragment owner, final EnumerationDescription.EnumerationValue leftOption, final EnumerationDescription.EnumerationValue centerOption, final EnumerationDescription.EnumerationValue rightOption, final ParameterDescription parameter, final ParameterId parameterId) {
        this.owner = owner;
        this.centerOption = centerOption;
        this.leftOption = leftOption;
        this.rightOption = rightOption;
        this.parameter = parameter;
        this.source = parameterId;
    }

    /**
     * LEFT, CENTER and RIGHT each write the option shown at that position.
     */
    @Override
    public void onOptionSelected(final HorizontalRadioButton.RadioPosition selected) {
        Integer valueId;
        String text = "";
        final LogCategory category = LogCategory.CONTROLS;

        // Any position other than LEFT, CENTER or RIGHT leaves valueId null and text empty, and
        // both are still passed on below.
        switch (selected) {
            case LEFT:
                valueId = leftOption.getValue();
                // Option text is resolved against owner.controller's definition file, so the
                // logged label follows that file's wording.
                text = leftOption.getText(owner.controller.definitionFile);
                break;
            case CENTER:
                valueId = centerOption.getValue();
                text = centerOption.getText(owner.controller.definitionFile);

                break;
            case RIGHT:
                valueId = rightOption.getValue();
                text = rightOption.getText(owner.controller.definitionFile);
                break;
            default:
                valueId = null;
        }

        // The owner's lastActivity is stamped before the write is attempted, so it is updated even
        // when there is no connection.
        owner.lastActivity = new Date();
        final ParameterValue parameterValue = new ParameterValue(parameter.getUniqueID(), valueId);

        // Without a connection nothing is written, as in the temperature listener.
        if (App.getCurrentConnection() != null) {
            App.getCurrentConnection().enqueue(new WriteParameterValuesRequest(parameterValue));
        }

        // Only MAIN_SWITCH and CASE_CLEANING produce an event; for example a MAIN_SWITCH option
        // with text Off and value 0 logs "MainSwitch Off (0)". Other sources write without
        // logging.
        if (source.equals(ParameterId.MAIN_SWITCH)) {
            AnalyticsLogger.logEvent(category, "MainSwitch " + text + " (" + valueId + ")", null);
        } else if (source.equals(ParameterId.CASE_CLEANING)) {
            AnalyticsLogger.logEvent(category, "CaseCleaning " + text + " (" + valueId + ")", null);
        }
    }
}
