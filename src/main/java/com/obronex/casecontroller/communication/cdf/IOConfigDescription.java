/*
 * A read-only record for one IO pin, filled from an IOConfig entry of the device file. It holds a
 * pin name, an IO category number and integer variable indexes for type, function, calibration,
 * supported inputs and outputs, status, dynamic min and max, and override.
 */
package com.obronex.casecontroller.communication.cdf;

public class IOConfigDescription {

	private String PinName;
	private int IOCategory;
	private int IOTypeVarIdx;
	private int IOFunctionVarIdx;
	private int CalibrateVarIdx;
	private int SupportedINVarIdx;
	private int SupportedOUTVarIdx;
	private int StatusVarIdx;
	private int DynMinVarIdx;
	private int DynMaxVarIdx;
	private int OverrideVarIdx;
	
	public int getCalibrateVarIdx() {
		return CalibrateVarIdx;
	}
	public int getDynMaxVarIdx() {
		return DynMaxVarIdx;
	}
	public int getDynMinVarIdx() {
		return DynMinVarIdx;
	}
	public int getIOCategory() {
		return IOCategory;
	}
	public int getIOFunctionVarIdx() {
		return IOFunctionVarIdx;
	}
	public int getIOTypeVarIdx() {
		return IOTypeVarIdx;
	}
	public int getOverrideVarIdx() {
		return OverrideVarIdx;
	}
	public String getPinName() {
		return PinName;
	}
	public int getStatusVarIdx() {
		return StatusVarIdx;
	}
	public int getSupportedINVarIdx() {
		return SupportedINVarIdx;
	}
	public int getSupportedOUTVarIdx() {
		return SupportedOUTVarIdx;
	}
}
