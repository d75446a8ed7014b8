/*
 * Builds a definition file with one entry per ParameterId, plus three unit types and a visibility
 * script that shows every rule, and saves it as a zip under the app's cdf folder. It then loads
 * that file back through ControllerDefinitionFile.from.
 */
package com.obronex.casecontroller.communication.cdf;

import android.content.Context;

import app.casecontroller.ParameterId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small controller definition file for tests: the 23 parameters the app requires, written as
 * cdf/Test_001_100.cdf in the app's files folder and loaded the way a downloaded CDF is.
 * Storage types: MAIN_SWITCH UINT8, SOFTWARE_VERSION UINT16, CURRENT_TIME UINT32,
 * THERMOSTAT_AIR_TEMP INT16 (absolute temperature, 1 decimal), ACTUAL_CUT_IN_TEMP REAL32 (relative
 * temperature, 1 decimal), HUMIDITY REAL32, DAYLIGHT_SAVING INT8, CONTROLLER_MODEL STRING20, the
 * others INT32 without unit.
 */
public final class TestCdf {

    /**
     * Each call rewrites the file from scratch, since FileOutputStream truncates an existing one.
     */
    public static ControllerDefinitionFile load(Context context) throws IOException {
        StringBuilder parameters = new StringBuilder();
        for (ParameterId id : ParameterId.values()) {
            // Defaults for every id the switch does not name: storage 5, unit 0 and no decimals.
            int storage = 5, unit = 0, decimals = 0;
            switch (id) {
                case MAIN_SWITCH: storage = 1; break;
                case SOFTWARE_VERSION: storage = 2; break;
                case CURRENT_TIME: storage = 3; break;
                case THERMOSTAT_AIR_TEMP: storage = 4; unit = 1; decimals = 1; break;
                case ACTUAL_CUT_IN_TEMP: storage = 7; unit = 2; decimals = 1; break;
                case HUMIDITY: storage = 7; break;
                case DAYLIGHT_SAVING: storage = 12; break;
                case CONTROLLER_MODEL: storage = 9; break;
                default: break;
            }
            // Puts a comma before each entry except the first, so the JSON array stays valid.
            parameters.append(parameters.length() == 0 ? "" : ",")
                    .append("{\"UniqueID\":").append(id.registerCode)
                    .append(",\"StorageType\":").append(storage).append(",\"DataType\":0")
                    .append(",\"EnumIdx\":-1,\"EngUnitIdx\":").append(unit).append(",\"Decimals\":").append(decimals)
                    .append(",\"DynMinIdx\":-1,\"DynMaxIdx\":-1,\"TextIdx\":-1,\"HelpTextIdx\":-1")
                    .append(",\"ItemType\":\"S\",\"CopyType\":\"N\",\"Text\":\"").append(id.name()).append("\"}");
        }
        // The EngUnitIdx values 1 and 2 given above select the second and third of these unit
        // types, by position.
        String device = "{\"Header\":{\"Name\":\"Test\",\"CDFFormat\":0,\"SWVersion\":100,\"AppType\":1,"
                + "\"ConfigLockVarIdx\":0,\"QuickSetupMenuIdx\":0},"
                + "\"Parameters\":[" + parameters + "],"
                + "\"EngUnitTypes\":[{\"UniqueID\":0,\"Text\":\"\",\"TextIdx\":-1,\"Factor\":1,\"Offset\":0},"
                + "{\"UniqueID\":-37,\"Text\":\"C\",\"TextIdx\":-1,\"Factor\":1,\"Offset\":-273.15},"
                + "{\"UniqueID\":-38,\"Text\":\"K\",\"TextIdx\":-1,\"Factor\":1,\"Offset\":0}],"
                + "\"Enumerations\":[],\"Groups\":[],\"Views\":[],\"Alarms\":[],\"IOConfig\":[],\"VirtualIO\":[]}";
        // The visibility function returns 1 for any rule id.
        String visib = "var custom_vr = { \"CheckVisibilityRules\" : function(RuleId) { return 1; }};";

        File folder = new File(context.getFilesDir(), "cdf");
        // mkdirs returns false and does nothing when the folder already exists.
        folder.mkdirs();
        // try-with-resources closes the zip, which writes its directory; the file can only be read
        // as a zip after that, so the loading follows the block.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "Test_001_100.cdf")))) {
            zip.putNextEntry(new ZipEntry("device.jso"));
            zip.write(device.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("visib.js"));
            zip.write(visib.getBytes(StandardCharsets.UTF_8));
        }
        return ControllerDefinitionFile.from("Test", 1, 1, 0);
    }
}
