/*
 * Holds the contents of a settings backup: a header describing the controller and software
 * version, and an array of parameter records with their values. from builds one from a definition
 * file and a map of current values keyed by parameter ID. Gson reads and writes the fields under
 * their exact capitalized names, so renaming a field changes the JSON keys.
 */
package com.obronex.casecontroller.communication.backup;

import app.casecontroller.ParameterId;
import rpc.message.payload.ParameterValue;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SettingsBck {

    private final Header Header;
    private final Parameter[] Parameters;

    public SettingsBck(Header header, Parameter[] parameters) {
        Header = header;
        Parameters = parameters;
    }

    /**
     * CODE_NO and CONTROLLER_MODEL must be present with String values; otherwise this throws.
     */
    public static SettingsBck from(ControllerDefinitionFile controllerDefinitionFile, HashMap<Long, ParameterValue> valuesAsHashMap) {
        String codeNumber = (String) valuesAsHashMap.get(ParameterId.CODE_NO.registerCode).value;
        String model = (String) valuesAsHashMap.get(ParameterId.CONTROLLER_MODEL.registerCode).value;
        // Z prints the offset as four digits, such as +0100; inserting a colon before the last two
        // characters turns it into +01:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date now = new Date();
        String timeStamp = simpleDateFormat.format(now);
        StringBuilder sb = new StringBuilder(timeStamp);
        sb.insert(sb.length() - 2, ":");
        timeStamp = sb.toString();
        // Format number 1 is written into each header, and the controller model text goes into
        // Description.
        Header header = new Header(1, codeNumber, controllerDefinitionFile.getSWVersion(), controllerDefinitionFile.getAppType(), timeStamp, model);
        ArrayList<Parameter> parameters = new ArrayList<>();
        ParameterDescription description;
        // Idx is the position in the backup parameter list, and CdfIndex is the parameter's index
        // in the definition file. Every backup parameter needs an entry in the map, or reading
        // .value throws NullPointerException.
        for (int i = 0; i < controllerDefinitionFile.getParametersForBackup().size(); i++) {
            description = controllerDefinitionFile.getParametersForBackup().get(i);
            parameters.add(new Parameter(i, controllerDefinitionFile.getParameterDescriptionIndex(description.getUniqueID()), description.getUniqueID(), valuesAsHashMap.get(description.getUniqueID()).value, description.getText(controllerDefinitionFile)));
        }
        return new SettingsBck(header, parameters.toArray(new Parameter[parameters.size()]));
    }

    public Header getHeader() {
        return Header;
    }

    /**
     * A linear search that returns the first record with this ID, or null when none matches.
     */
    public Parameter getParameter(long id) {
        for (Parameter parameter : this.Parameters) {
            if (parameter.getUniqueID() == id) {
                return parameter;
            }
        }
        return null;
    }

    public Parameter[] getParameters() {
        return Parameters;
    }

    /**
     * Value is typed Object, so its runtime type depends on its source: the live value map in
     * from, or Gson's choice when the record is parsed from JSON.
     */
    public static class Parameter {
        private int Idx;
        private long CdfIndex;
        private long UniqueID;
        private Object Value;
        private String Text;

        public Parameter(int idx, int cdfIndex, long uniqueID, Object value, String txt) {
            Idx = idx;
            CdfIndex = cdfIndex;
            UniqueID = uniqueID;
            Value = value;
            Text = txt;
        }

        public long getCdfIndex() {
            return CdfIndex;
        }

        public int getIdx() {
            return Idx;
        }

        public String getText() {
            return Text;
        }

        public long getUniqueID() {
            return UniqueID;
        }

        public Object getValue() {
            return Value;
        }
    }

    /**
     * SWVersion and ApplicationID are taken from the definition file when the backup is built.
     */
    public static class Header {
        private int BCKFormat;
        private String CodeNumber;
        private int SWVersion;
        private long ApplicationID;
        private String TimeStamp;
        private String Description;

        public Header(int format, String codeNumber, int swVersion, long applicationID, String timeStamp, String description) {
            this.BCKFormat = format;
            this.CodeNumber = codeNumber;
            this.SWVersion = swVersion;
            this.ApplicationID = applicationID;
            this.TimeStamp = timeStamp;
            this.Description = description;
        }

        public long getApplicationID() {
            return ApplicationID;
        }

        public int getBCKFormat() {
            return BCKFormat;
        }

        public String getCodeNumber() {
            return CodeNumber;
        }

        public String getDescription() {
            return Description;
        }

        public int getSWVersion() {
            return SWVersion;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }
    }
}
