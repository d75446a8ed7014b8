/*
 * Switches a temperature field between editing and display as focus changes. Gaining focus strips
 * the unit suffix and opens the keyboard; losing focus parses the text, checks it with
 * owner.checkBounds, and either restores the controller's CUT_OUT display text or writes the new
 * value to the CUT_OUT register and has the fragment request parameters again.
 */
package app.ui.fragments;

import android.view.View;

import app.analytics.LogCategory;
import app.casecontroller.ParameterId;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

import protocol.request.WriteParameterValuesRequest;
import rpc.message.payload.ParameterValue;

import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.ListenerEditText;

/**
 * A public final class that implements the {@link View.OnFocusChangeListener} interface.
 */
public final class TemperatureFocusListener implements View.OnFocusChangeListener {
    public final ControlsFragment owner;
    /**
     * This is the rpc payload ParameterValue, used only for its parameterId to fetch the unit
     * text; the write below uses the protocol request class with the same simple name, hence the
     * full qualification there.
     */
    public final ParameterValue parameter;
    public final ListenerEditText editText;

    /**
     * Constructor for the {@link TemperatureFocusListener} class.
     *
     * @param owner    The host fragment for the listener.
     * @param parameter The temperature parameter
     * @param editText The EditText showing the temperature value.
     */
    public TemperatureFocusListener(final ControlsFragment owner, final ParameterValue parameter, final ListenerEditText editText) {
        this.owner = owner;
        this.parameter = parameter;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        final String unit = owner.controller.getUnitText(parameter.parameterId),
                value = editText.getText() == null ? "" : editText.getText().toString();

        if (hasFocus) {
            // For example, with unit text °C the field "5.5°C" becomes "5.5" for editing.
            editText.setText(value.replace(unit, ""));

            AppHelper.showKeyboard(owner.getActivity());
        } else {
            double doubleValue = 0.0;
            boolean valid = false;

            try {
                if (value.length() > 0) {
                    // A comma decimal separator is accepted: "5,5" parses as 5.5. Empty text
                    // leaves 0.0, which still goes through checkBounds.
                    doubleValue = Double.valueOf(value.replace(",", "."));
                }

                valid = owner.checkBounds(doubleValue);
            } catch (final NumberFormatException ignored) {
            }

            // A parse failure leaves valid false, so unparsable text and out-of-range values are
            // handled alike; returning also skips the selection at the end.
            if (!valid) {
                editText.setText(owner.controller.getDisplayText(ParameterId.CUT_OUT.registerCode));
                return;
            } else {
                AnalyticsLogger.logEvent(LogCategory.CONTROLS, "Temperature Change", null);

                // Rounding uses the decimals of owner.parameter, not of this listener's parameter
                // field.
                final float roundedValue = AppHelper.roundToDecimals(doubleValue, owner.parameter.getDecimals());

                final Object targetTemperatureValue = owner.controller.convertUnits(ParameterId.CUT_OUT.registerCode,
                        roundedValue);

                if (App.getCurrentConnection() != null) {
                    App.getCurrentConnection().enqueue(new WriteParameterValuesRequest(
                            new protocol.request.parameter.ParameterValue(ParameterId.CUT_OUT.registerCode, targetTemperatureValue)));
                }

                // The field shows the text as typed plus the unit, not the rounded or converted
                // value.
                editText.setText(String.format("%s%s", value, unit));
                owner.requestParameters();
            }
        }

        editText.setSelection(0, editText.getText() == null ? 0 : editText.getText().length());
    }
}
