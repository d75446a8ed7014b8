/*
 * Holds the app's state for one connected controller: the latest received parameter values, the
 * user's access level, log data, and the chosen temperature unit, pressure unit and locale. Values
 * arrive through updateParameter, which stores them, re-evaluates the definition file's visibility
 * rules when a visibility parameter changes, and notifies observers with the parameter id; the
 * access-level, log and settings setters notify with no argument. readValue applies the read
 * access level, and formatValue and getUnitText turn stored engineering values into text in the
 * selected units, while convertUnits goes the other way for entered values.
 */
package app.casecontroller;

import app.locale.LanguageSetting;
import app.text.TextHelper;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.EngUnitDescription;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.ViewDescription;
import com.obronex.casecontroller.utils.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import protocol.response.ReadLogItemsResponse;
import rpc.message.payload.ParameterValue;

public class CaseController extends Observable {

    public final Parameter owner;
    public final ControllerDefinitionFile definitionFile;

    /**
     * Latest value per parameter id; an entry is replaced only through updateParameter.
     */
    public final HashMap<Long, ParameterValue> parameterValues = new HashMap<>();
    /**
     * Ids in this set always bypass the unchanged-value shortcut in updateParameter and are
     * removed when the next value for that id arrives; nothing in this class adds to it.
     */
    public final HashSet<Long> pendingChanges = new HashSet<>();
    /**
     * Only values of parameters listed in definitionFile.getVisibilityParameters(); this map is
     * what checkVisibilityRules evaluates.
     */
    public final HashMap<Long, ParameterValue> visibilityValues = new HashMap<>();

    /**
     * Rule id to whether the rule is met; written by checkVisibilityRules after each
     * visibility-parameter update.
     */
    public final HashMap<Integer, Boolean> visibilityRuleStates = new HashMap<>();

    /**
     * Starts at 0 until setAccessLevel is called, and is compared against each description's read
     * and write levels.
     */
    public int accessLevel;
    public int[] logMethodIds;
    public ReadLogItemsResponse.LogItem[] logItems;
    public final Integer loginCode;

    public TemperatureUnit temperatureUnit;
    public PressureUnit pressureUnit;

    public Locale locale;

    public CaseController(Parameter owner, Integer loginCode, ControllerDefinitionFile file, LanguageSetting languageSetting) {
        this.owner = owner;
        this.loginCode = loginCode;
        definitionFile = file;

        for (Integer ruleId : file.getVisibilityRuleIds()) {
            // every rule counts as met until it is checked
            visibilityRuleStates.put(ruleId, Boolean.TRUE);
        }

        // Runs last so units and locale are set before anything is formatted.
        applySettings(languageSetting);
    }

    public boolean canWrite(long parameterId) {
        // Writing is allowed when the current level reaches the description's write level, e.g.
        // accessLevel 2 against getAccLevelW 3 gives false.
        int minLevel = definitionFile.getParameterDescription(parameterId).getAccLevelW();

        return accessLevel >= minLevel;
    }

    public boolean isVisibilityRuleMet(int ruleId) {
        Boolean ok = visibilityRuleStates.get(ruleId);
        // A rule id that is not in the map counts as met, the same as the TRUE every known rule
        // starts with.
        return ok == null || ok;
    }

    public List<ViewDescription.Item> getCaseViews() {
        // Passes this controller so the definition file can apply its state when building the view
        // list.
        return definitionFile.getCaseViews(this);
    }

    /**
     * Access ParameterValue object directly.
     */
    public ParameterValue getParameterValue(long parameterId) {
        return parameterValues.get(parameterId);
    }

    /**
     * Read native value of the parameter.
     */
    public Object readValue(long parameterId) {

        ParameterDescription parameter = definitionFile.getParameterDescription(parameterId);
        ParameterValue parameterValue = parameterValues.get(parameterId);

        // Null means an unknown parameter, no value received yet, or a read level above the
        // current access level; getFormattedValue then shows nothing.
        if ((parameter == null) ||
                (parameterValue == null) ||
                (accessLevel < parameter.getAccLevelR())) {
            return null;
        }

        // Returned as received, with neither scaling nor unit conversion.
        return parameterValue.value;
    }

    /**
     * Converts a value given in the currently selected unit into the parameter's engineering unit
     */
    public Object convertUnits(long parameterId, Object value) {
        // Works in the reverse order of formatValue: the selected unit is first converted to SI,
        // then to the parameter's engineering unit, then the power-of-ten scale is removed.
        // Temperature and pressure parameters need a Float value; any other type throws
        // IllegalArgumentException.
        ParameterDescription parameter = definitionFile.getParameterDescription(parameterId);
        EngUnitDescription engUnit = definitionFile.getEngUnitFromParameter(parameterId);
        double convertedValue;

        // Convert temperature
        if (parameter.isTemperature(definitionFile)) {
            if (value instanceof Float) {

                // Example: 25 °C on an absolute temperature gives 25 + 273.15 = 298.15 K; a
                // relative temperature adds nothing, so a 25 degree difference stays 25.
                if (TemperatureUnit.CELSIUS.equals(temperatureUnit)) {
                    // Celsius to Kelvin
                    convertedValue =
                            (((Float) value) + (parameter.isRelativeTemperature(definitionFile) ? 0 : 273.15));
                } else {
                    // Fahrenheit to Kelvin
                    convertedValue =
                            ((((Float) value) + (parameter.isRelativeTemperature(definitionFile) ? 0 : 459.67)) * 5) / (9);
                }

                // Kelvin is mapped into whatever engineering unit the parameter stores.
                value = engUnit.getValueFromSiUnit((float) convertedValue);
            } else {
                throw new IllegalArgumentException("Unhandled value type when converting to temperature: " + temperatureUnit);
            }
        }

        // Convert pressure
        if (parameter.isPressure(definitionFile)) {
            if (value instanceof Float) {
                // First convert to a SI unit -> Pascal
                if (PressureUnit.BAR.equals(pressureUnit)) {
                    // From bar
                    // 1 Bar = 100000 Pascal
                    convertedValue = ((Float) value) - (parameter.isRelativePressure(definitionFile) ? 0 : -1.013254F);
                    convertedValue *= 100000;
                } else {
                    // From PSI
                    convertedValue = ((Float) value) + (parameter.isRelativePressure(definitionFile) ? 0 : 14.695949F);
                    convertedValue *= 6894.7573F;
                }

                value = engUnit.getValueFromSiUnit((float) convertedValue);
            } else {
                throw new IllegalArgumentException("Unhandled value type when converting to temperature.");
            }
        }

        // The stored value is the entered value divided by 10 to the exponent, e.g. exponent -1
        // turns 21.5 into 215; formatValue multiplies it back.
        int exponent = parameter.getScale10E();
        if (exponent != 0) {
            // The cast needs a Float here, so an Integer with a nonzero exponent throws
            // ClassCastException.
            value = (float) ((Float) value / Math.pow(10, exponent));
        }

        return value;
    }

    public String getUnitText(long parameterId) {
        // Null when the parameter has no engineering unit, so getDisplayTextWithUnit leaves the
        // unit off.
        EngUnitDescription engUnit = definitionFile.getEngUnitFromParameter(parameterId);
        if (engUnit == null) {
            return null;
        }

        // Show the currently selected unit type
        if (definitionFile.getParameterDescription(parameterId).isTemperature(definitionFile)) {
            switch (temperatureUnit) {
                case CELSIUS:
                    // Override text with Celcius degrees
                    return App.instance.getString(R.string.updated_unit_celcius);

                case FAHRENHEIT:
                    // Override text with farenheit
                    return App.instance.getString(R.string.updated_unit_farenheit);
            }
        }

        // Show the currently selected unit type
        if (definitionFile.getParameterDescription(parameterId).isPressure(definitionFile)) {
            switch (pressureUnit) {
                case BAR:
                    // Override text with BAR
                    return App.instance.getString(R.string.updated_unit_bar);

                case PSI:
                    // Override text with psi
                    return App.instance.getString(R.string.updated_unit_psi);
            }
        }

        // Every other parameter keeps the unit text from the definition file.
        return engUnit.getText();
    }

    public String getFormattedValue(long parameterId) {
        String result = null;
        // Goes through readValue, so a missing value or too low an access level gives null rather
        // than text.
        Object value = readValue(parameterId);

        if (value != null) {
            result = formatValue(parameterId, value);
        }

        return result;
    }

    public String formatValue(long parameterId, Object value) {
        ParameterDescription parameter = definitionFile.getParameterDescription(parameterId);
        String result;

        // Three paths: enumerations are shown by their text, the software version as major.minor,
        // and everything else as a scaled, unit-converted number.
        if (parameter.isEnumeratedValue() && value instanceof Integer) {
            EnumerationDescription enumeration = parameter.getEnumeration(definitionFile);
            // Passes this so the lookup can depend on controller state; a value with no matching
            // entry is shown as "--".
            EnumerationDescription.EnumerationValue enumerationValue = enumeration.getValue((Integer) value, this);

            if (enumerationValue != null) {
                result = enumerationValue.getText(definitionFile);
            } else {
                result = "--";
            }
        } else if (parameterId == ParameterId.SOFTWARE_VERSION.registerCode) {
            // two-byte value shown as major.minor
            ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
            // The value is written as an unsigned 16-bit big-endian number, so byte 0 is the major
            // and byte 1 the minor part: 788 (0x0314) gives "3.20".
            AppHelper.putUint16(byteBuffer, (Integer) value);

            byte[] bytes = byteBuffer.array();
            short major = (short) (bytes[0] & 0xFF);
            short minor = (short) (bytes[1] & 0xFF);
            // Locale.ROOT keeps ASCII digits and a dot whatever the user's locale.
            result = String.format(Locale.ROOT, "%d.%02d", major,minor);
        } else {
            if (value instanceof Integer) {
                // Integers are widened so they share the float scaling path; Long, Byte, String
                // and other types fall through to String.valueOf.
                value = (float) (Integer) value;
            }

            if (value instanceof Float) {

                float floatValue = (Float) value;
                int exponent = parameter.getScale10E();

                if (exponent != 0) {
                    // Example: a raw 215 with exponent -1 becomes 21.5.
                    floatValue = (float) (floatValue * Math.pow(10, exponent));
                }

                EngUnitDescription engUnit = definitionFile.getEngUnitFromParameter(parameterId);

                if (parameter.isAbsoluteTemperature(definitionFile)) {
                    if (TemperatureUnit.CELSIUS.equals(temperatureUnit)) {
                        // getSIValue gives Kelvin, so Celsius subtracts 273.15: 298.15 K shows as
                        // 25.0.
                        floatValue = (float) (engUnit.getSIValue(value) - 273.15);
                    } else {
                        // The false flag is used for absolute temperatures, and true for relative
                        // ones below.
                        floatValue = AppHelper.convertTemperature(engUnit.getSIValue(value), false);
                    }
                } else if (parameter.isRelativeTemperature(definitionFile)) {
                    // A relative temperature has the same size in Kelvin and Celsius, so Celsius
                    // needs no further step.
                    floatValue = engUnit.getSIValue(value);

                    if (TemperatureUnit.FAHRENHEIT.equals(temperatureUnit)) {
                        floatValue = AppHelper.convertTemperature(floatValue, true);
                    }
                } else if (parameter.isPressure(definitionFile)) {
                    // Convert from the SI unit (Pascal)
                    if (PressureUnit.BAR.equals(pressureUnit)) {
                        // Convert to bar
                        // 1 Bar = 100000 Pascal
                        floatValue = engUnit.getSIValue(value) / 100000F;
                        floatValue -= (parameter.isRelativePressure(definitionFile)  ? 0 : 1.01325F);
                    } else {
                        // Convert to PSI
                        floatValue = engUnit.getSIValue(value);
                        // Example: an absolute 170273 Pa gives about 24.696 psi, then about 10.0
                        // psi after the offset.
                        floatValue = floatValue * 0.00014503773F + (parameter.isRelativePressure(definitionFile) ? 0 : -14.695949F);
                    }
                }

                // With zero decimals the int cast truncates toward zero, so 21.7 shows as "21".
                if (parameter.getDecimals() == 0) {
                    // Must use (int) value to convert float 255.0 to String "255" instead of "255.0"
                    result = String.valueOf((int) floatValue);
                } else {
                    // The rounded number's dot is swapped for the locale's decimal separator, so a
                    // locale that uses commas shows 21.5 as "21,5".
                    result = String.valueOf(AppHelper.roundToDecimals(floatValue, parameter.getDecimals())).replace('.', DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
                }
            } else {
                // Non-numeric values, such as decoded text, are shown as they are.
                result = String.valueOf(value);
            }
        }

        return result;
    }

    public String getDisplayText(long parameterId) {
        // An empty prefix joins value and unit with nothing between them.
        return getDisplayTextWithUnit(parameterId, "");
    }

    /**
     * Get a text representation of the specified parameterId, along with optional unit text.
     *
     * @return A text string like <value> + <unitPrefix> + <unit>. If unit is not available, the
     * result will be simply <value>
     */
    public String getDisplayTextWithUnit(long parameterId, String unitPrefix) {
        String value = getFormattedValue(parameterId);
        String unit = getUnitText(parameterId);

        // With no unit the bare value is returned; an unreadable value gives null.
        if (value != null && unit != null) {
            return TextHelper.concat3(value, unitPrefix, unit);
        }

        return value;
    }

    public String getFormattedParameter(long parameterId) {

        // Like getFormattedValue, but without the read access-level check.
        ParameterDescription parameter = definitionFile.getParameterDescription(parameterId);
        ParameterValue parameterValue = parameterValues.get(parameterId);

        if ((parameter == null) ||
                (parameterValue == null)) {
            return null;
        }

        return formatValue(parameterId, parameterValue.value);
    }

    public boolean isVisible(int ruleId, int minAccessLevel) {
        // Both must hold: the rule is met (or unknown) and the access level reaches
        // minAccessLevel.
        boolean rule = isVisibilityRuleMet(ruleId);
        boolean access = accessLevel >= minAccessLevel;
        return rule && access;
    }

    /**
     * Updates the access level for the case controller and notifies observers.
     */
    public void setAccessLevel(int newAccessLevel) {
        accessLevel = newAccessLevel;
        // Observable only delivers notifyObservers after setChanged, so this pair is needed in
        // every setter.
        setChanged();
        notifyObservers();
    }

    public void setLogItems(ReadLogItemsResponse.LogItem[] logItems) {
        // A null array always notifies; otherwise observers are told only when the contents differ
        // by Arrays.equals.
        if (logItems == null || !Arrays.equals(this.logItems, logItems)) {
            this.logItems = logItems;
            setChanged();
            notifyObservers();
        }
    }

    public void setLogMethodIds(int[] logMethodIds) {
        // Notifies when no ids were stored yet or the new contents differ.
        if (this.logMethodIds == null || !Arrays.equals(this.logMethodIds, logMethodIds)) {
            this.logMethodIds = logMethodIds;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Updates the parameterValue for the case controller and notifies observers.
     *
     */
    public void updateParameter(ParameterValue parameterValue) {
        // The visibility copy is stored before the unchanged check, so visibilityValues is kept
        // current even when the method returns early.
        boolean containedVisibility = definitionFile.getVisibilityParameters().contains(parameterValue.parameterId);

        if (containedVisibility) {
            visibilityValues.put(parameterValue.parameterId, parameterValue);
        }

        ParameterValue old = parameterValues.get(parameterValue.parameterId);

        //Only update if different
        if(old != null && !pendingChanges.contains(parameterValue.parameterId) &&
                old.flags == parameterValue.flags && Arrays.equals(old.data, parameterValue.data)) {
            // An old entry whose value is null never counts as unchanged, so it is always
            // replaced.
            if(old.value != null) {
                if (old.value.equals(parameterValue.value)) {
                    return;
                }
            }
        }

        // Any arriving value for the id ends its pending state.
        pendingChanges.remove(parameterValue.parameterId);

        parameterValues.put(parameterValue.parameterId, parameterValue);

        if (containedVisibility) {
            // Rules are re-evaluated only after the new value is stored, so rule states are up to
            // date before observers run.
            definitionFile.checkVisibilityRules(visibilityValues, visibilityRuleStates);
        }

        setChanged();
        // The Long id argument lets observers tell a single-parameter update from the
        // argument-less notifications of the other setters.
        notifyObservers(parameterValue.parameterId);
    }

    public void applySettings(LanguageSetting setting) {
        // The celsius flag picks Celsius and the bar flag picks bar; the opposite value picks
        // Fahrenheit and PSI.
        temperatureUnit = setting.celsius ? TemperatureUnit.CELSIUS : TemperatureUnit.FAHRENHEIT;
        pressureUnit = setting.bar ? PressureUnit.BAR : PressureUnit.PSI;

        // This locale later chooses the decimal separator in formatValue.
        locale = setting.getLocale();

        setChanged();
        // Observers are told so that displayed texts can be rebuilt in the new units.
        notifyObservers();
    }

    public enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }

    public enum PressureUnit {
        BAR, PSI
    }

}
