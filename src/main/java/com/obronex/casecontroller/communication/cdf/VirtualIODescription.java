/*
 * Holds a set of integer fields for one virtual I/O entry, each read through a getter, plus a rule
 * that picks which parameter index a write goes to.
 */
package com.obronex.casecontroller.communication.cdf;

public class VirtualIODescription
{
    private int CalibrateVarIdx;
    private int DefIOTypeIdx;
    private int DefMax;
    private int DefMin;
    private int FunctionID;
    private int IOCategory;
    private int OverrideVarIdx;
    private int ParamIdx;
    private int PreferredPinIdx;
    private int Priority;
    private int SupportedINType;
    private int SupportedOUTType;

    public int getCalibrateVarIdx()
    {
        return CalibrateVarIdx;
    }

    public int getDefIOTypeIdx()
    {
        return DefIOTypeIdx;
    }

    public int getDefMax()
    {
        return DefMax;
    }

    public int getDefMin()
    {
        return DefMin;
    }

    public int getFunctionID()
    {
        return FunctionID;
    }

    public int getIOCategory()
    {
        return IOCategory;
    }

    public int getOverrideVarIdx()
    {
        return OverrideVarIdx;
    }

    public int getParamIdx()
    {
        return ParamIdx;
    }

    public int getPreferredPinIdx()
    {
        return PreferredPinIdx;
    }

    public int getPriority()
    {
        return Priority;
    }

    public int getSupportedINType()
    {
        return SupportedINType;
    }

    public int getSupportedOUTType()
    {
        return SupportedOUTType;
    }

    /**
     * Only the value -1 in OverrideVarIdx makes the result fall back to CalibrateVarIdx. Example:
     * OverrideVarIdx -1 with CalibrateVarIdx 42 gives 42, while OverrideVarIdx 7 gives 7 whatever
     * CalibrateVarIdx holds.
     */
    public int getWriteParameterIdx(){
        if(OverrideVarIdx != -1)
            return OverrideVarIdx;
        else
            return CalibrateVarIdx;
    }
}
