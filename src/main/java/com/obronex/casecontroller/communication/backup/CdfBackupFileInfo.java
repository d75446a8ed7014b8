/*
 * Holds the id, name, date, application ID and software version of a backup, and decides whether
 * the backup fits a given controller definition file.
 */
package com.obronex.casecontroller.communication.backup;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;

public class CdfBackupFileInfo {

    private String id;
    private String name;
    private long date;
    private long applicationId;
    private int softwareVersion;

    public CdfBackupFileInfo(String id, String name, long date, long applicationId, int softwareVersion) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.applicationId = applicationId;
        this.softwareVersion = softwareVersion;
    }

    /**
     * Integer division already truncates, so this drops the last decimal digit: 123 gives 12.
     */
    private int dropLast(int sw) {
        return (int) Math.floor(sw / 10);
    }

    public long getApplicationId() {
        return applicationId;
    }

    public long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * A backup is compatible only with the same application type and a software version that
     * differs in its last decimal digit alone. For example, 123 fits 120 to 129 but not 130: that
     * difference is under 10, but dropLast gives 13 instead of 12.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean isCompatible(ControllerDefinitionFile definitionFile) {
        if (definitionFile.getAppType() != applicationId) {
            return false;
        } else if (Math.abs(softwareVersion - definitionFile.getSWVersion()) >= 10) {
            return false;
        } else if (dropLast(softwareVersion) != dropLast(definitionFile.getSWVersion())) {
            return false;
        } else {
            return true;
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
