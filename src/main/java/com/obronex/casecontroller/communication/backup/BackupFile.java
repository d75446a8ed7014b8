/*
 * Reads and writes settings backups as zip archives holding two JSON entries: the serialized
 * SettingsBck and an array of ChksumsMd5 records. save builds the SettingsBck from the definition
 * file and the values, and stores the MD5 of its JSON in the checksum entry. It then writes both
 * entries and returns the result of load on the new file. load parses each entry by name and
 * returns a BackupFile only when both entries are found.
 */
package com.obronex.casecontroller.communication.backup;

import app.text.TextHelper;
import rpc.message.payload.ParameterValue;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BackupFile {

    /**
     * These are the entry names inside the archive; load matches on these exact names.
     */
    private final static String SETTINGS_BCK_FILENAME = "SETTINGS.BCK";
    private final static String CHKSUMS_MD5_FILENAME = "CHKSUMS.MD5";
    private final static String HASH_ALGORITHM = "MD5";

    public final static String EXTENSION = ".cbk";

    private final SettingsBck settingsBck;
    private final ChksumsMd5[] chksumsMd5;
    private final static Gson gson = new Gson();

    public BackupFile(SettingsBck settingsBck, ChksumsMd5[] chksumsMd5) {
        this.settingsBck = settingsBck;
        this.chksumsMd5 = chksumsMd5;
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included (-1 gives ff), so a
     * 16-byte MD5 digest yields a 32-character string.
     */
    private static String getHashStringFromBytes(byte[] hash) {
        StringBuilder sb = new StringBuilder();

        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Returns null when the path is not a file, on any IO, path or JSON error, or when either entry
     * is missing.
     */
    public static BackupFile load(File path) {
        if (!path.exists() || !path.isFile()) {
            return null;
        }

        BackupFile result = null;

        ChksumsMd5[] chksumsMd5 = null;
        SettingsBck settingsBck = null;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(path.getPath());
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry element = entries.nextElement();
                StringBuilder content = new StringBuilder();
                // Entries are decoded with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(element)));
                // Read to the end of the entry. Line breaks are dropped, which is harmless for JSON.
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
                br.close();
                // Entries with other names are read but ignored; if a name repeats, the last one
                // parsed wins.
                if (CHKSUMS_MD5_FILENAME.equals(element.getName())) {
                    chksumsMd5 = gson.fromJson(content.toString(), ChksumsMd5[].class);
                }
                if (SETTINGS_BCK_FILENAME.equals(element.getName())) {
                    settingsBck = gson.fromJson(content.toString(), SettingsBck.class);
                }

                // Each entry name is resolved against the root directory and must stay inside it.
                // Otherwise the SecurityException is caught below and load returns null, even
                // after both entries have been parsed.
                File intendedDir = new File("/");
                if (!new File(intendedDir + File.separator + element.getName()).getCanonicalPath().startsWith(intendedDir.getCanonicalPath())) {
                    throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with name: %s", element.getName()));
                }
            }
            if (chksumsMd5 != null && settingsBck != null) {
                result = new BackupFile(settingsBck, chksumsMd5);
            }
        } catch (SecurityException | IOException | JsonParseException ex) {
            // Failures are reported only on standard output; the caller sees null.
            System.out.println("An exception occurred: " + ex.getMessage());
        } finally {
            // The archive is closed whether or not parsing succeeded.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    public static BackupFile save(ControllerDefinitionFile controllerDefinitionFile, HashMap<Long, ParameterValue> valuesAsHashMap, String path, String fileName) throws NoSuchAlgorithmException, IOException {
        SettingsBck settingsBck = SettingsBck.from(controllerDefinitionFile, valuesAsHashMap);

        // The checksum covers this JSON text encoded as UTF-8; saveToPath serializes the same
        // object again, with the same Gson, for the stored entry.
        String json = gson.toJson(settingsBck);
        MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);

        BackupFile.saveToPath(settingsBck, new ChksumsMd5[]{
                new ChksumsMd5(SETTINGS_BCK_FILENAME, getHashStringFromBytes(digest.digest(json.getBytes(StandardCharsets.UTF_8))))
        }, path, fileName);

        // Because the file is read back, a write that load cannot parse returns null rather than
        // the in-memory objects.
        return BackupFile.load(new File(path, fileName));
    }

    private static void saveToPath(SettingsBck settingsBck, ChksumsMd5[] chksumsMd5, String path, String fileName) throws IOException {
        HashMap<String, String> fileMap = new HashMap<>();

        fileMap.put(SETTINGS_BCK_FILENAME, gson.toJson(settingsBck));
        fileMap.put(CHKSUMS_MD5_FILENAME, gson.toJson(chksumsMd5));


        File appFolder = new File(path);
        if (!appFolder.exists() || !appFolder.isDirectory()) {
            // mkdir creates only the last directory level and its result is not checked, so a
            // missing parent surfaces as an IOException when the stream is opened.
            appFolder.mkdir();
        }

        String zipPath = TextHelper.appendAll(new StringBuilder().append(appFolder), File.separator, fileName);

        final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(new File(zipPath)));

        // HashMap order decides the entry order in the archive; load does not depend on that
        // order.
        for (String entryName : fileMap.keySet()) {
            ZipEntry zipEntry = new ZipEntry(entryName);
            zipOutputStream.putNextEntry(zipEntry);
            byte[] bytes = fileMap.get(entryName).getBytes();
            zipOutputStream.write(bytes, 0, bytes.length);
            zipOutputStream.closeEntry();
        }
        zipOutputStream.close();
    }

    public ChksumsMd5[] getChksumsMd5() {
        return chksumsMd5;
    }

    public SettingsBck getSettingsBck() {
        return settingsBck;
    }
}
