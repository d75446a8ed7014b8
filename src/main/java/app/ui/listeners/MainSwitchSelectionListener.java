/*
 * Maps a three position radio selection to one of three enumeration values, logs the choice, and
 * queues a write of that value to the main switch register. Left, center and right pick the first,
 * second and third value passed to the constructor, so the argument order fixes which position
 * sends which value.
 */
package app.ui.listeners;

import app.analytics.LogCategory;
import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;
import app.tracking.AnalyticsLogger;
import com.obronex.casecontroller.activities.InputOutputChannelActivity;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalRadioButton;

/**
 * Writes the main switch value when one of the Horizontal Radio Button options is selected.
 */
public final class MainSwitchSelectionListener implements HorizontalRadioButton.RadioOptionListener {
	private final EnumerationDescription.EnumerationValue firstValue;
	private final CaseController controller;
	private final EnumerationDescription.EnumerationValue secondValue;
	private final EnumerationDescription.EnumerationValue thirdValue;

	public MainSwitchSelectionListener(EnumerationDescription.EnumerationValue firstValue, CaseController controller, EnumerationDescription.EnumerationValue secondValue, EnumerationDescription.EnumerationValue thirdValue) {
		this.firstValue = firstValue;
		this.controller = controller;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}

	@Override
	public final void onOptionSelected(HorizontalRadioButton.RadioPosition state) {
		final Integer valueToWrite;
		final String targetTitle;
		// Each known position takes its raw value and its display text from the same enumeration
		// entry, the text resolved through the controller's definition file.
		switch (state) {
			case LEFT:
				valueToWrite = firstValue.getValue();
				targetTitle = firstValue.getText(controller.definitionFile);
				break;
			case CENTER:
				valueToWrite = secondValue.getValue();
				targetTitle = secondValue.getText(controller.definitionFile);
				break;
			case RIGHT:
				valueToWrite = thirdValue.getValue();
				targetTitle = thirdValue.getText(controller.definitionFile);
				break;
			// Any other position leaves the value null and the title empty.
			default:
				valueToWrite = null;

				targetTitle = "";
		}

		// Logged even without a connection; a left entry with text Auto and value 2 logs
		// MainSwitch Auto (2).
		AnalyticsLogger.logEvent(LogCategory.IO, "MainSwitch " + targetTitle + " (" + valueToWrite + ")", null);

		if (App.getCurrentConnection() != null) {
			App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(new ParameterValue(ParameterId.MAIN_SWITCH.registerCode, valueToWrite)));
		}
	}
}
