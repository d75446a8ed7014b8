/*
 * Fills the dashboard's status area from the CaseController: the air temperature with its unit,
 * four state icons for night, cooling, defrost and fan, and three optional label and value rows
 * for humidity, cut-in and cut-out. Each item is found by looking up a ParameterId register code
 * in the definition file, and that description's isVisible(caseValues) decides whether it is
 * shown. Hidden icons keep their layout space, while the three rows collapse with GONE, so a row
 * appears only when its value is present and its parameter visible.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

/**
 * A class holding the DashboardFragment and triggering updates on the icon status views.
 */
public final class IconStatusRunnable implements Runnable {
    public final DashboardFragment owner;
    public final View rootView;
    public final CaseController caseValues;

    /**
     * Constructs an IconStatusRunnable object with the given DashboardFragment, rootView and CaseController object.
     *
     * @param owner      The DashboardFragment containing the views to update.
     * @param rootView   The root view of the views to update.
     * @param caseValues The CaseController object to get the current case parameter values.
     */
    public IconStatusRunnable(final DashboardFragment owner, final View rootView, final CaseController caseValues) {
        this.owner = owner;
        this.rootView = rootView;
        this.caseValues = caseValues;
    }

    @Override
    public void run() {
        final TextView temperatureView = rootView.findViewById(R.id.temperature),
                temperatureUnitView = rootView.findViewById(R.id.temperature_unit),
                humidityValue = rootView.findViewById(R.id.humidity_value),
                humidityLabel = rootView.findViewById(R.id.humidity_label),
                cutInValue = rootView.findViewById(R.id.cut_in_value),
                cutInLabel = rootView.findViewById(R.id.cut_in_label),
                cutOutValue = rootView.findViewById(R.id.cut_out_value),
                cutOutLabel = rootView.findViewById(R.id.cut_out_label);
        final ImageView nightIcon = rootView.findViewById(R.id.night_icon);
        final ImageView coolingIcon = rootView.findViewById(R.id.cooling_icon);
        final ImageView defrostIcon = rootView.findViewById(R.id.defrost_icon);
        final ImageView fanIcon = rootView.findViewById(R.id.fan_icon);

        // The temperature text comes from getFormattedValue, while the three rows further down use
        // getDisplayText.
        final ParameterDescription airTemperatureParameter = caseValues.definitionFile.getParameterDescription(ParameterId.THERMOSTAT_AIR_TEMP.registerCode);
        final String airTemperatureValue = caseValues.getFormattedValue(airTemperatureParameter.getUniqueID());

        // The formatted value is fetched before this check, so getFormattedValue runs even when
        // the temperature ends up hidden.
        if (airTemperatureParameter.isVisible(caseValues)) {
            temperatureView.setText(airTemperatureValue);
            temperatureUnitView.setText(caseValues.getUnitText(airTemperatureParameter.getUniqueID()));
        } else {
            // Setting null clears both texts, so a hidden temperature leaves no stale reading on
            // screen.
            temperatureView.setText(null);
            temperatureUnitView.setText(null);
        }

        final ParameterDescription nightChannelParameter = caseValues.definitionFile.getParameterDescription(ParameterId.NIGHT_CONDITION.registerCode);
        final boolean nightChannelVisible = nightChannelParameter.isVisible(caseValues);

        if (nightChannelVisible) {
            // Icon values are cast to Integer and compared with 0: for example 0 selects
            // ic_eco_gray, and 1 or any other non-zero value selects ic_eco_green; the same rule
            // picks the gray or coloured drawable for the cooling, defrost and fan icons.
            final Object nightChannelValue = caseValues.readValue(nightChannelParameter.getUniqueID());

            // A visible parameter with no value yet still hides the icon, using INVISIBLE so the
            // neighbouring icons do not move.
            nightIcon.setVisibility(nightChannelValue != null ? View.VISIBLE : View.INVISIBLE);

            if (nightChannelValue != null) {
                // Alpha is set to fully opaque whenever a value is shown, whatever alpha the icon
                // had before.
                nightIcon.setAlpha(1f);
                nightIcon.setImageResource((Integer) nightChannelValue == 0 ? R.drawable.ic_eco_gray : R.drawable.ic_eco_green);
            }
        } else {
            nightIcon.setVisibility(View.INVISIBLE);
        }

        final ParameterDescription compressorRelayParameter = caseValues.definitionFile.getParameterDescription(ParameterId.COOLING_STATE.registerCode);
        // Unlike the night, defrost and fan icons, the cooling value is read before the visibility
        // check, so readValue runs even when the icon ends up hidden.
        final Object compressorRelayValue = caseValues.readValue(compressorRelayParameter.getUniqueID());

        if (compressorRelayParameter.isVisible(caseValues)) {
            coolingIcon.setVisibility(compressorRelayValue != null ? View.VISIBLE : View.INVISIBLE);

            if (compressorRelayValue != null) {
                coolingIcon.setAlpha(1f);
                coolingIcon.setImageResource((Integer) compressorRelayValue == 0 ? R.drawable.ic_freeze_gray : R.drawable.ic_freeze_blue);
            }
        } else {
            coolingIcon.setVisibility(View.INVISIBLE);
        }

        final ParameterDescription defrostRelayParameter = caseValues.definitionFile.getParameterDescription(ParameterId.MC_DEFROST_STATE.registerCode);

        if (defrostRelayParameter.isVisible(caseValues)) {
            final Object defrostRelayValue = caseValues.readValue(defrostRelayParameter.getUniqueID());

            defrostIcon.setVisibility(defrostRelayValue != null ? View.VISIBLE : View.INVISIBLE);

            if (defrostRelayValue != null) {
                defrostIcon.setAlpha(1f);
                defrostIcon.setImageResource((Integer) defrostRelayValue == 0 ? R.drawable.ic_melting_gray : R.drawable.ic_melting_orange);
            }
        } else {
            defrostIcon.setVisibility(View.INVISIBLE);
        }

        final ParameterDescription fanRelayParameter = caseValues.definitionFile.getParameterDescription(ParameterId.FAN.registerCode);

        if (fanRelayParameter.isVisible(caseValues)) {
            final Object fanRelayValue = caseValues.readValue(fanRelayParameter.getUniqueID());

            fanIcon.setVisibility(fanRelayValue != null ? View.VISIBLE : View.INVISIBLE);

            if (fanRelayValue != null) {
                fanIcon.setAlpha(1f);
                fanIcon.setImageResource((Integer) fanRelayValue == 0 ? R.drawable.ic_fan_gray : R.drawable.ic_fan_blue);
            }
        } else {
            fanIcon.setVisibility(View.INVISIBLE);
        }

        final ParameterDescription extraHumidityParameter = caseValues.definitionFile.getParameterDescription(ParameterId.HUMIDITY.registerCode);

        // The value check comes first in the &&, so isVisible is not consulted when there is no
        // value, and the row stays GONE.
        if (caseValues.getParameterValue(extraHumidityParameter.getUniqueID()) != null && extraHumidityParameter.isVisible(caseValues)) {
            rootView.findViewById(R.id.humidity_container).setVisibility(View.VISIBLE);
            // The label text comes from the definition file rather than a fixed string, so it
            // follows whatever text the description gives for that parameter.
            humidityLabel.setText(extraHumidityParameter.getText(caseValues.definitionFile));

            final String extraHumidityValue = caseValues.getDisplayText(extraHumidityParameter.getUniqueID());

            humidityValue.setText(extraHumidityValue);
        } else {
            rootView.findViewById(R.id.humidity_container).setVisibility(View.GONE);
        }

        final ParameterDescription cutInParameter = caseValues.definitionFile.getParameterDescription(ParameterId.ACTUAL_CUT_IN_TEMP.registerCode);

        // Cut-in follows the same rule as humidity: container visible, label from the definition
        // file and value from getDisplayText, otherwise the container is GONE.
        if (caseValues.getParameterValue(cutInParameter.getUniqueID()) != null && cutInParameter.isVisible(caseValues)) {
            rootView.findViewById(R.id.cut_in_container).setVisibility(View.VISIBLE);
            cutInLabel.setText(cutInParameter.getText(caseValues.definitionFile));

            final String cutInValueString = caseValues.getDisplayText(cutInParameter.getUniqueID());

            cutInValue.setText(cutInValueString);
        } else {
            rootView.findViewById(R.id.cut_in_container).setVisibility(View.GONE);
        }

        final ParameterDescription cutOutParameter = caseValues.definitionFile.getParameterDescription(ParameterId.ACTUAL_CUT_OUT_TEMP.registerCode);

        // Cut-out repeats that pattern with the ACTUAL_CUT_OUT_TEMP register, so all three rows
        // behave alike.
        if (caseValues.getParameterValue(cutOutParameter.getUniqueID()) != null && cutOutParameter.isVisible(caseValues)) {
            rootView.findViewById(R.id.cut_out_container).setVisibility(View.VISIBLE);
            cutOutLabel.setText(cutOutParameter.getText(caseValues.definitionFile));

            final String cutOutValueString = caseValues.getDisplayText(cutOutParameter.getUniqueID());

            cutOutValue.setText(cutOutValueString);
        } else {
            rootView.findViewById(R.id.cut_out_container).setVisibility(View.GONE);
        }
    }
}
