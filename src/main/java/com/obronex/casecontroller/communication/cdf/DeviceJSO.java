/*
 * Loads the device.jso file of a CDF directory into this object with Gson and answers lookups into
 * its arrays of alarms, engineering units, enumerations, groups, IO config, views, parameters and
 * virtual IO. Gson fills the private fields by matching their exact names to JSON keys, so
 * renaming a field changes which key is read. The static factory returns null on any failure, so
 * every lookup assumes an instance that parsed successfully. Index lookups check bounds and
 * unique-id lookups scan linearly; on a miss, both log an error and return null.
 */
package com.obronex.casecontroller.communication.cdf;

import android.util.Log;

import app.tracking.AnalyticsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

public class DeviceJSO {
	private static final String TAG = "DeviceJSO";

	/**
	 * Gson builds this through its implicit no-arg constructor, so CDFFormat and QuickSetupMenuIdx
	 * stay -1 when their keys are absent, while the other ints fall back to 0.
	 */
	public static class Header {
		private String Name;
		private int CDFFormat = -1;
		private int SWVersion;
		private int AppType;
		private int ConfigLockVarIdx;
		private int QuickSetupMenuIdx = -1;

		public int getAppType() {
			return AppType;
		}

		public int getCDFFormat() {
			return CDFFormat;
		}

		public int getConfigLockVarIdx() {
			return ConfigLockVarIdx;
		}

		public String getName() {
			return Name;
		}

		public int getQuickSetupMenuIdx() {
			return QuickSetupMenuIdx;
		}

		public int getSWVersion() {
			return SWVersion;
		}
	}

	/**
	 * Each field is filled from the JSON key of the same name; a key missing from the file leaves
	 * its array null.
	 */
	private AlarmDescription[] Alarms;
	private EngUnitDescription[] EngUnitTypes;
	private EnumerationDescription[] Enumerations;
	private GroupDescription[] Groups;
	private Header Header;
	private IOConfigDescription[] IOConfig;
	private ViewDescription[] Views;
	private ParameterDescription[] Parameters;
	private VirtualIODescription[] VirtualIO;

	public static DeviceJSO from(File cdfRootDirectory)
    {
        try
        {
            // The Type passed to Gson so that it builds a DeviceJSO from the top-level JSON
            // object.
            Type deviceType = new TypeToken<DeviceJSO>(){}.getType();

            if( cdfRootDirectory.exists() )
            {
                // The file is always named device.jso directly inside the given directory, for
                // example /cdf/device.jso for a root of /cdf.
                File deviceJsoFile = new File(cdfRootDirectory.getAbsolutePath() + File.separator + "device.jso");
                if( deviceJsoFile.exists() && deviceJsoFile.isFile() )
                {
                    //This exception should no longer be thrown since the file exist check above, in case it is it will be catched by the IOException handler
                    try (JsonReader cdfReader = new JsonReader(new FileReader(deviceJsoFile)))
                    {
                        // The try-with-resources closes the reader after the return or after an
                        // exception; JsonParseException covers malformed JSON and is caught below.
                        return new Gson().fromJson(cdfReader, deviceType);
                    }
                }
                else
                {
                    // After this warning, control falls through to the final error log, so a
                    // missing file produces two log lines before null is returned.
                    String msg = "device.jso does not exist. (" + deviceJsoFile.getPath() + ")";
                    Log.w(AnalyticsLogger.trimTag(TAG), msg);
                }
            }
            else
            {
                String msg = "CDF Directory does not exist. (" + cdfRootDirectory.getPath() + ")";
                Log.w(AnalyticsLogger.trimTag(TAG), msg);
            }
        }
        catch(IOException | JsonParseException ioex)
        {
            // Only the directory name is logged, not its full path, followed by the exception
            // message.
            String msg = "Invalid CDF file=" + cdfRootDirectory.getName() + " stackTrace:" +
                    ioex.getMessage();
            Log.e(AnalyticsLogger.trimTag(TAG), msg);
            ioex.printStackTrace();
        }

        // Reached after either warning branch or after a caught exception; every failure path ends
        // here with null.
        Log.e(AnalyticsLogger.trimTag(TAG), "Could not parse CDF.");
        return null;
    }

	public AlarmDescription getAlarmDescriptionFromUniqueId(long alarmUniqueId) {
		// The first entry with a matching id wins, so any later duplicates are never returned.
		for( AlarmDescription entry : Alarms)
		{
			if(entry.getUniqueID() == alarmUniqueId) return entry;
		}

		String msg =  "Looked up invalid alarm UniqueId: " + alarmUniqueId;
		Log.e(AnalyticsLogger.trimTag(TAG), msg);

		return null;
	}

	public AlarmDescription[] getAlarms()
    {
		// Returns the parsed array itself, so element changes made by a caller are seen by the
		// lookups here.
		return Alarms;
	}

	public EngUnitDescription getEngUnitType( int entryIdx)
    {
        // With 5 entries, index 4 returns the last entry; 5 or -1 logs and returns null.
        if(entryIdx != -1 && entryIdx < EngUnitTypes.length)
        {
            return EngUnitTypes[entryIdx];
        }

        String msg =  "Looked up invalid engUnitType index: " + entryIdx;
        Log.e( AnalyticsLogger.trimTag( TAG), msg);

		return null;
	}

	public EngUnitDescription[] getEngUnitTypes()
    {
		return EngUnitTypes;
	}

    public EnumerationDescription[] getEnumerations()
    {
        return Enumerations;
    }

    public GroupDescription[] getGroups()
    {
        return Groups;
    }

	public Header getHeader()
    {
		return Header;
	}

    public IOConfigDescription[] getIOConfig()
    {
        return IOConfig;
    }

	public ParameterDescription getParameterInfoFromIdx(int parameterIdx)
    {
		// Same bounds rule as getEngUnitType: with 10 parameters, indexes 0 to 9 return an entry.
		if(parameterIdx != -1 && parameterIdx < Parameters.length)
        {
			return Parameters[parameterIdx];
		}

		String msg =  "Looked up invalid parameter index: " + parameterIdx;
		Log.e(AnalyticsLogger.trimTag(TAG), msg);

		return null;
	}
	
	public ParameterDescription getParameterInfoFromUniqueId( long parameterUniqueId)
	{
		// Linear scan in file order; the first matching UniqueID is returned.
		for( ParameterDescription entry : Parameters)
		{
			if(entry.getUniqueID() == parameterUniqueId) return entry;
		}
		
		String msg =  "Looked up invalid parameter UniqueId: " + parameterUniqueId;
		Log.e( AnalyticsLogger.trimTag( TAG), msg);
		
		return null;
	}

	public ParameterDescription[] getParameters()
    {
		return Parameters;
	}

	public ViewDescription[] getViews()
    {
		return Views;
	}

	public VirtualIODescription[] getVirtualIO()
    {
		return VirtualIO;
	}
}
