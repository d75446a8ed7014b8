package com.obronex.casecontroller.communication.cdf;

/**
 * IO types with their IO-category numbers hardcoded.
 */
public enum IOType {
	AI,
	DO,
	AO,
	DI;
	
	/**
	 * @return the IO-category of this type, or -1 if unknown
	 */
	public int getCategory() {
		// Relies on declaration order, so reordering the constants changes the categories; for
		// example, DO maps to 4.
		switch (this.ordinal()) {
		case 0:	return 1;
		case 1: return 4;
		case 2: return 2;
		case 3: return 3;
		default: return -1;
		}
	}
}
