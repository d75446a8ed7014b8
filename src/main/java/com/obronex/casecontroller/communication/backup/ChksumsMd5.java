/*
 * Pairs an archive entry name with its MD5 hex string; Gson uses the capitalized field names as
 * the JSON keys.
 */
package com.obronex.casecontroller.communication.backup;

public class ChksumsMd5 {

    private String FileName;
    private String MD5Checksum;

    public ChksumsMd5(String fileName, String MD5Checksum) {
        FileName = fileName;
        this.MD5Checksum = MD5Checksum;
    }

    public String getFileName() {
        return FileName;
    }

    public String getMD5Checksum() {
        return MD5Checksum;
    }

}
