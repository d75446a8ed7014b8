/*
 * Holds one alarm definition from a controller definition file: its ids, group, visibility rule
 * index, Cid/Vid/Bit values, value items, and text and help text indexes with fallback strings.
 * Text lookups try the current language's phrase table in ControllerDefinitionFile first and use
 * the stored string when that gives null. Visibility is decided by the CaseController's rule state
 * for VisibilityIdx.
 */
package com.obronex.casecontroller.communication.cdf;

import app.casecontroller.CaseController;

import java.io.Serializable;

public class AlarmDescription implements Serializable {
    private int CustomTextIdx;
    private AlarmValuesItem[] AlarmValuesItemIdx;
    private long UniqueID;
    private String Label;
    private int GroupIdx;
    private int VisibilityIdx;
    private int Cid;
    private int Vid;
    private int Bit;
    private int TextIdx;
    private String Text;
    private int HelpTextIdx;
    private String HelpText;

    public int getCustomTextIdx() {
        return CustomTextIdx;
    }

    public AlarmValuesItem[] getAlarmValuesItemIdx() {
        return AlarmValuesItemIdx;
    }

    public long getUniqueID() {
        return UniqueID;
    }

    public String getLabel() {
        return Label;
    }

    public int getGroupIdx() {
        return GroupIdx;
    }

    /**
     * The result comes from the CaseController's rule state for VisibilityIdx, so it changes only
     * when that controller's rule results change.
     */
    public boolean isVisible(CaseController caseController) {
        return caseController.isVisibilityRuleMet(VisibilityIdx);
    }

    public int getVid() {
        return Vid;
    }

    public int getCid() {
        return Cid;
    }

    public int getBit() {
        return Bit;
    }

    /**
     * Gives the phrase at TextIdx in the user's language table. It falls back to Text when there
     * is no language setting, no table for that language tag, or no phrase at that index.
     */
    public String getText(ControllerDefinitionFile cachedCDF) {
        String textString = cachedCDF.getTextFromIdx(TextIdx);
        if (textString != null) {
            return textString;
        }
        return Text;
    }

    /**
     * Same fallback as getText, but it uses the help tables and HelpText.
     */
    public String getHelpText(ControllerDefinitionFile cachedCDF) {
        String textString = cachedCDF.getHelpTextFromIdx(HelpTextIdx);
        if (textString != null) {
            return textString;
        }
        return HelpText;
    }

    public int getVisibilityIdx() {
        return VisibilityIdx;
    }

    /**
     * This is an inner (non-static) class, so each instance belongs to an enclosing
     * AlarmDescription.
     */
    public class AlarmValuesItem implements Serializable {
        private int Index;
        private String ItemType;

        public int getIndex() {
            return Index;
        }

        public String getItemType() {
            return ItemType;
        }

    }

}
