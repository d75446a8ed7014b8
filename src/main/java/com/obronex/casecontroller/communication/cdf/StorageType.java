/*
 * Maps the numeric storage codes of the device file to types. It converts values that Gson decoded
 * as Double into the matching boxed Java type, and reports each type's byte size.
 */
package com.obronex.casecontroller.communication.cdf;

public enum StorageType
{
	UINT8(1),
	UINT16(2),
	UINT32(3),
	INT16(4),
	INT32(5),
	INT64(6),
	REAL32(7),
	REAL64(8),
	STRING20(9),
	STRING32(10),
	STRING64(11),
	INT8(12),
    BOOL(13),
	/**
	 * UNKNOWN_PARAMETER has no byte size: getByteSize throws for it.
	 */
	UNKNOWN_PARAMETER(255);

	private final int id;
	StorageType(int id) { this.id = id; }

	public static StorageType from(int value)
	{
		return StorageType.get(value);
	}

	/**
	 * Linear scan over the constants; a code that no constant has, such as 14, returns null. from
	 * widens its int argument to long.
	 */
	public static StorageType get(long value) {
		for (StorageType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Converts Gson's value-decoding to the proper casing.
	 * @param gsonValue: Decoded value from Gson.
	 * @return formatted value according to StorageType
	 */
	public Object convertObjectToValue(Object gsonValue)
	{
		// Gson decodes numbers as Double
		switch(this)
		{
			case BOOL:
			case UINT8:
			case INT8:
			case UINT16:
			case INT16:
			case INT32:
				// intValue truncates any fraction; BOOL becomes an Integer 0 or 1 here. Each cast
				// needs a Double and throws ClassCastException for any other type.
				return ((Double) gsonValue).intValue();
			case UINT32:
			case INT64:
				// UINT32 goes to long because its upper range does not fit in an int.
				return ((Double) gsonValue).longValue();
			case REAL32:
				return ((Double) gsonValue).floatValue();
			default:
				// REAL64, the string types and UNKNOWN_PARAMETER reach this branch and keep Gson's
				// decoded object.
				return gsonValue; // Returned unchanged
		}
	}

	/**
	 * @return StorageType byte-size.
	 */
	public int getByteSize()
	{
		switch(this)
		{
			case INT8:
			case UINT8:
			case BOOL:
				return 1;
			case INT16:
			case UINT16:
				return 2;
			case INT32:
			case UINT32:
			case REAL32:
				return 4;
			case INT64:
			case REAL64:
				return 8;
			case STRING20:
				return 20;
			case STRING32:
				return 32;
			case STRING64:
				return 64;
		}

		// Only UNKNOWN_PARAMETER reaches this line, since every other constant has a case above.
		throw new IllegalArgumentException("Unknown StorageType: " + this.name());
	}

	public int getValue() { return id; }
}
