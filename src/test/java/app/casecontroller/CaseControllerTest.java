/*
 * Checks how CaseController handles units: formatValue turns a stored value into display text in
 * the chosen unit, and convertUnits turns entered values back into the stored unit. The controller
 * is built on TestCdf in Celsius and bar, and applySettings switches the units partway through a
 * test.
 */
package app.casecontroller;

import static org.junit.Assert.assertEquals;

import app.locale.LanguageSetting;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.TestCdf;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaseControllerTest {

    private static final long AIR = ParameterId.THERMOSTAT_AIR_TEMP.registerCode;
    private static final long CUT_IN = ParameterId.ACTUAL_CUT_IN_TEMP.registerCode;
    /**
     * Used only with the demo CDF, which defines this parameter as a relative pressure.
     */
    private static final long EVAPORATING_PRESSURE = 1053753L;

    private CaseController controller;

    @Before
    public void setUp() throws Exception {
        controller = new CaseController(null, 0, TestCdf.load(RuntimeEnvironment.getApplication()),
                new LanguageSetting("en_US", true, true));
    }

    @Test
    public void temperaturesShowInTheChosenUnitAndConvertBack() {
        // The air temperature is stored in degrees Celsius (Kelvin less 273.15), with one decimal.
        assertEquals("21.0", controller.formatValue(AIR, 21));
        // convertUnits returns an Object; the cast to Float picks the assertEquals overload that
        // compares floats within a delta.
        assertEquals(21f, (Float) controller.convertUnits(AIR, 21f), 0.001f);

        controller.applySettings(new LanguageSetting("en_US", false, true));
        // 21 °C shows as 21 × 9/5 + 32 = 69.8 °F, and 69.8 converts back to 21.
        assertEquals("69.8", controller.formatValue(AIR, 21));
        assertEquals(21f, (Float) controller.convertUnits(AIR, 69.8f), 0.001f);
        // A relative temperature (a difference) is only scaled: 10 K is 18 degrees Fahrenheit.
        assertEquals("18.0", controller.formatValue(CUT_IN, 10f));
        // Going back, 18 × 5/9 gives 10 with no 32-degree offset.
        assertEquals(10f, (Float) controller.convertUnits(CUT_IN, 18f), 0.001f);
    }

    @Test
    public void gaugePressuresConvertBackWithoutAnAtmosphere() {
        // The demo's evaporating pressure is a relative pressure, kept in bar with two decimals.
        CaseController demo = new CaseController(null, 0, ControllerDefinitionFile.from("Demo", 47, 2, 20),
                new LanguageSetting("en_US", true, true));
        // The entered value is converted to the stored unit and formatted again, and must give the
        // same text; 2.5 shows without a trailing zero.
        assertEquals("2.5", demo.formatValue(EVAPORATING_PRESSURE, demo.convertUnits(EVAPORATING_PRESSURE, 2.5f)));
        demo.applySettings(new LanguageSetting("en_US", true, false));
        // In psi, 36.26 must come back unchanged as well, which holds only if neither direction
        // adds or removes an atmospheric offset.
        assertEquals("36.26", demo.formatValue(EVAPORATING_PRESSURE, demo.convertUnits(EVAPORATING_PRESSURE, 36.26f)));
    }
}
