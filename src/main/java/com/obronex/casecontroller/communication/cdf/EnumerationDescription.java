/*
 * Describes one enumeration: a unique id and the allowed integer values, each with a label, text,
 * text index and visibility index. Lookups filter values through
 * CaseController.isVisibilityRuleMet, so the values offered depend on the controller's state.
 * Display text prefers the ControllerDefinitionFile phrase for TextIdx and falls back to the
 * stored Text.
 */
package com.obronex.casecontroller.communication.cdf;

import app.casecontroller.CaseController;

import java.util.ArrayList;

public class EnumerationDescription
{
    public long getUniqueID()
    {
        return UniqueID;
    }

    public EnumerationValue getValue(int currentValue, CaseController controller)
    {
        for( EnumerationValue entry : Values)
        {
            // A null controller skips the visibility check, so the first entry with the matching
            // number is returned regardless of rules.
            if(entry.getValue() == currentValue  &&
                    (controller == null || controller.isVisibilityRuleMet( entry.getVisibilityIdx())) )
            {
                return entry;
            }
        }

        return null;
    }

    public EnumerationValue[] getValues(CaseController controller) {

        ArrayList<EnumerationValue> values = new ArrayList<>();
        for (EnumerationValue entry : Values) {
            // Unlike getValue, this calls the controller for every entry, so it needs a non-null
            // controller. The result is a new array that keeps the file order.
            if (controller.isVisibilityRuleMet(entry.getVisibilityIdx())) {
                values.add(entry);
            }
        }
        return values.toArray(new EnumerationValue[values.size()]);

    }

    public class EnumerationValue
    {
        private String Label;

        private String Text;
        private int TextIdx;
        private int Value;
        private int VisibilityIdx;

        public String getLabel()
        {
            return Label;
        }

        public String getText(ControllerDefinitionFile cdf)
        {
            // A null from the phrase lookup means no phrase for this index, so the text stored in
            // the file is used instead.
            String text = cdf.getTextFromIdx(TextIdx);

            if(text != null)
            {
                return text;
            }

            return Text;
        }

        public int getValue()
        {
            return Value;
        }

        public int getVisibilityIdx()
        {
            return VisibilityIdx;
        }
    }

    private long UniqueID;
    private EnumerationValue[] Values;
}
