/*
 * Holds one engineering unit with its text, text index, unique id and a linear Factor/Offset pair.
 * getSIValue and getValueFromSiUnit are exact inverses: with Factor 2 and Offset 10,
 * getValueFromSiUnit(5) gives 20 and getSIValue(20) gives 5.
 */
package com.obronex.casecontroller.communication.cdf;

public class EngUnitDescription {

    private static final String TAG = "EngUnitDescription";
    private String Text;
    private int TextIdx;
    private int UniqueID;
    private float Factor;
    private float Offset;

    public EngUnitDescription( String text, int textIdx, int uniqueID, float factor, float offset) {
        Text = text;
        TextIdx = textIdx;
        UniqueID = uniqueID;
        Factor = factor;
        Offset = offset;
    }

    public float getFactor() {
        return Factor;
    }

    public float getOffset() {
        return Offset;
    }

    public Float getSIValue(Object rawValue) {
        // An Integer is widened to Float first; any other type, such as Double or Long, falls
        // through and yields null.
        if (rawValue instanceof Integer) rawValue = ((Integer) rawValue).floatValue();

        Float result = null;
        // Float division does not throw, so a Factor of 0 gives Infinity or NaN instead of an
        // exception.
        if (rawValue instanceof Float) result = (((Float) rawValue) - Offset) / Factor;
        return result;
    }

    public String getText() {
        return Text;
    }

    public int getTextIdx() {
        return TextIdx;
    }

    public int getUniqueID() {
        return UniqueID;
    }

    public Float getValueFromSiUnit(Object siValue) {
        if( siValue instanceof Integer ) siValue = ((Integer)siValue).floatValue();

        Float result = null;
        if(  siValue instanceof Float ) result = ((Float) siValue * Factor) + Offset;

        return result;
    }
}
