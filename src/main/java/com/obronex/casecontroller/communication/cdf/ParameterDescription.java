/*
 * Describes one controller parameter. Its index fields (text, help text, unit, enumeration) are
 * resolved through a ControllerDefinitionFile, with embedded strings as fallbacks. Default, Min
 * and Max are turned into display strings by CaseController.formatValue, keyed by UniqueID.
 * Visibility combines VisibilityIdx and AccLevelR. Pressure and temperature checks look up the
 * parameter's unit and compare its unique id with fixed values. CopyType and ItemType are
 * single-letter codes tested with case-sensitive equals, so they must be non-null.
 */
package com.obronex.casecontroller.communication.cdf;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

/**
 * Gson-mapped parameter definition. The JSON keys StorageType and DataType hold raw codes that
 * are decoded through the enums.
 */
public class ParameterDescription
{
    /**
     * Used together with VisibilityIdx in isVisible; AccLevelW is only exposed through its getter.
     */
    private int AccLevelR;
    private int AccLevelW;
    private int Cid;
    private int DynMaxIdx;
    private int DynMinIdx;
    private int CustomTextIdx;
    private int EngUnitIdx;
    /**
     * -1 means the parameter has no enumeration; see isEnumeratedValue.
     */
    private int EnumIdx;
    private int HelpTextIdx;
    // The fields are named apart from the enums they decode to; the keys are the format's own.
    @SerializedName("StorageType")
    private int StorageTypeCode;
    @SerializedName("DataType")
    private int DataTypeCode;
    private int Decimals;
    private int Scale10E;
    private int TextIdx;
    /**
     * This one id keys the controller's value formatting and the unit lookup, and it is compared
     * with the controller-model register code in getStorageType.
     */
    private long UniqueID;
    private int VisibilityIdx;
    private int Vid;
    /**
     * Raw values as stored in the file; callers get them only as strings built by the controller.
     */
    private float Default;
    private float Min;
    private float Max;

    private String Label;

    private String HelpText;
    /**
     * "S" marks a copy parameter; "S" or "C" marks a backup parameter.
     */
    private String CopyType;
    private String Text;
    /**
     * "R" marks a readout; "P" or "C" marks a parameter protected by the config lock.
     */
    private String ItemType;

    public int getAccLevelR()
    {
        return AccLevelR;
    }

    public int getAccLevelW()
    {
        return AccLevelW;
    }

    public int getDataType()
    {
        return DataTypeCode;
    }

    public DataType getDataTypeEnum()
    {
        return DataType.from(DataTypeCode);
    }

    public int getDecimals()
    {
        return Decimals;
    }

    public String getDefaultDisplayValue(CaseController controller)
    {
        // Formatting is delegated with the UniqueID so that the controller, not this class, picks
        // decimals and units.
        return controller.formatValue( UniqueID, Default);
    }

    public int getDynMaxIdx()
    {
        return DynMaxIdx;
    }

    public int getDynMinIdx()
    {
        return DynMinIdx;
    }

    public int getEngUnitIdx()
    {
        return EngUnitIdx;
    }

    public EnumerationDescription getEnumeration(ControllerDefinitionFile cdf )
    {
        return cdf.getEnumeration(EnumIdx);
    }

    public String getHelpText(ControllerDefinitionFile cdf )
    {
        // A null result means the help-text table has no entry for HelpTextIdx, so the embedded
        // HelpText is returned.
        String helpText = cdf.getHelpTextFromIdx(HelpTextIdx);

        if(helpText != null)
        {
             return helpText;
        }

        return HelpText;
    }

    public String getLabel()
    {
        return Label;
    }

    public String getMaxDisplayValue( CaseController controller)
    {
        return controller.formatValue( UniqueID, Max);
    }

    public String getMinDisplayValue( CaseController controller)
    {
        return controller.formatValue( UniqueID, Min );
    }

    public int getScale10E()
    {
        return Scale10E;
    }

    public StorageType getStorageType()
    {
        // CONTROLLER_MODEL stored as STRING20 is treated as STRING32
        if(UniqueID == ParameterId.CONTROLLER_MODEL.registerCode && StorageType.STRING20.equals(StorageType.from(StorageTypeCode)) )
        {
            return StorageType.STRING32;
        }

        // May return null when StorageTypeCode is not one of the enum's codes.
        return StorageType.from(StorageTypeCode);
    }

    public String getText(ControllerDefinitionFile cdf)
    {
        String text = cdf.getTextFromIdx(TextIdx);

        if(text != null)
        {
            return text;
        }

        return Text;
    }

    public long getUniqueID()
    {
        return UniqueID;
    }

    public boolean isAbsolutePressure(ControllerDefinitionFile cdf)
    {
        // The unit is looked up again on every call; the four unit checks differ only in the
        // unique id they compare against.
        EngUnitDescription engUnit = cdf.getEngUnitFromParameter( UniqueID);
        return engUnit.getUniqueID() == -32;
    }

    public boolean isAbsoluteTemperature( ControllerDefinitionFile cdf)
    {
        EngUnitDescription engUnit = cdf.getEngUnitFromParameter( UniqueID);
        return engUnit.getUniqueID() == -37;
    }

    public boolean isBackup()
    {
        // Every copy parameter (S) is also a backup, but a C parameter is a backup without being a
        // copy parameter.
        return CopyType.equals("S") || CopyType.equals("C");
    }

    public boolean isConfigLockProtected() {
        return ItemType.equals("P") || ItemType.equals("C");
    }

    /**
     * All copy params have type S
     *
     * @return True if this variable is a CopyParameter.
     */
    public boolean isCopyParameter()
    {
        return CopyType.equals("S");
    }

    /**
     * @return if parameter has enumerated values
     */
    public boolean isEnumeratedValue()
    {
        return EnumIdx != -1;
    }

    /**
     * @return Boolean if a pressure reading.
     */
    public boolean isPressure( ControllerDefinitionFile cdf)
    {
        // When the absolute check fails, the unit is looked up a second time for the relative
        // check.
        return isAbsolutePressure(cdf) || isRelativePressure(cdf);
    }

    public boolean isReadout()
    {
        return ItemType.equals("R");
    }

    public boolean isRelativePressure( ControllerDefinitionFile cdf)
    {
        EngUnitDescription engUnit = cdf.getEngUnitFromParameter( UniqueID);
        return engUnit.getUniqueID() == -33;
    }

    public boolean isRelativeTemperature(ControllerDefinitionFile cdf)
    {
        EngUnitDescription engUnit = cdf.getEngUnitFromParameter( UniqueID);
        return engUnit.getUniqueID() == -38;
    }

    /**
     * @return Boolean if temperature reading.
     */
    public boolean isTemperature(ControllerDefinitionFile cdf)
    {
        return isAbsoluteTemperature(cdf) || isRelativeTemperature(cdf);
    }

    public boolean isVisible( CaseController controller)
    {
        return controller.isVisible(VisibilityIdx, AccLevelR);
    }

    private String decimalFormat(double inputValue )
    {
        // With Decimals 0, the cast truncates toward zero, so 2.7 gives "2" and -2.7 gives "-2".
        if( Decimals == 0 )
        {
            return String.valueOf((int)inputValue);
        }

        StringBuilder patternBuilder = new StringBuilder();
        for( int i = 0; i < Decimals; i++ )
        {
            patternBuilder.append( "0");
        }
        // With Decimals 2, the pattern is "0.00", so 3.14159 is formatted as "3.14" and 2.5 as
        // "2.50"; DecimalFormat rounds half-even by default.
        final String patternFormatOptions = "0."+patternBuilder.toString();
        DecimalFormat decimalFormat = new DecimalFormat( patternFormatOptions);
        return decimalFormat.format( inputValue );
    }
}
