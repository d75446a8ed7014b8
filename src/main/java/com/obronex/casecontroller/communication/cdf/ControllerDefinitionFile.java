/*
 * Loads a controller definition (CDF) from a folder extracted from either a bundled asset or a
 * saved copy in the app's files directory. It then builds the device description (DeviceJSO), the
 * per-language phrase tables from "lang-" and "help-" files, and the visibility script (VisibJS).
 * Construction fails with IllegalArgumentException unless the header, config lock parameter,
 * visibility script and the first 23 ParameterId entries are all present. save stores downloaded
 * bytes and re-reads them through from, deleting the file if it cannot be loaded or has an unknown
 * format. The lookup methods serve parameters, groups, enumerations, alarms and views, resolving
 * text by the user's language tag. checkVisibilityRules turns the visibility script plus current
 * parameter values into JavaScript, runs it in Rhino and writes one boolean per rule id.
 */
package com.obronex.casecontroller.communication.cdf;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Nullable;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import protocol.response.ReadInterfaceVersionsResponse;
import rpc.message.payload.ParameterValue;
import app.cache.order.RegisterCodeComparator;
import app.tracking.AnalyticsLogger;
import app.locale.LanguageSetting;

import app.util.AppHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import com.obronex.casecontroller.utils.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * The constructor is private, so instances come only from the static from and save factories.
 */
public class ControllerDefinitionFile {

    /**
     * This is the only entry in knownCDFFormats, so save rejects any CDF whose header reports
     * another format.
     */
    public static final int FORMAT_VERSION = 0;
    /**
     * Passed through AnalyticsLogger.trimTag before each Log call.
     */
    private static final String TAG = "ControllerDefinitionFil";

    private static final HashSet<Integer> knownCDFFormats = new HashSet<>(Collections.singletonList(FORMAT_VERSION));
    private static final String DEFAULT_CDF_PREFIX = "Obronex";
    /**
     * Used both as the asset subfolder holding bundled CDFs and as the subfolder of the app's
     * files directory holding saved ones.
     */
    private static final String CDF_DIRECTORY_NAME = "cdf";
    private final String filename;
    private final DeviceJSO deviceJSO;
    private final VisibJS visibJS;
    /**
     * Maps a language tag taken from a "lang-<tag>.jso" file name to a table of phrase index to
     * text. For example, "lang-de.jso" is stored under "de" and matched against
     * Locale.toLanguageTag in getTextFromIdx.
     */
    private final HashMap<String, HashMap<Integer, String>> lang = new HashMap<>();
    /**
     * Same layout as lang, filled from "help-<tag>.jso" files and read by getHelpTextFromIdx.
     */
    private final HashMap<String, HashMap<Integer, String>> help = new HashMap<>();
    /**
     * Holds the unique ids of every parameter in the device description, so containsParameter can
     * check membership without the logging that getParameterDescription does.
     */
    private final Set<Long> knownParameters = new HashSet<>();
    /**
     * The file argument is the extracted CDF folder, whose entries are scanned for phrase files.
     * Validation runs last because isValid needs deviceJSO and visibJS to be set already.
     */
    private ControllerDefinitionFile(File file) throws IllegalArgumentException {
        this.filename = file.getName();
        this.deviceJSO = DeviceJSO.from(file);


        ParameterDescription[] params = deviceJSO.getParameters();
        for (int i = 0, paramsLength = params.length; i < paramsLength; i++) {
            ParameterDescription p = params[i];
            knownParameters.add(p.getUniqueID());
        }

        // Files matching neither prefix are ignored. A read error in one phrase file is only
        // printed, so that language just has no table.
        for (final File fi : file.listFiles()) {
            if (fi.getName().startsWith("lang-")) {
                final HashMap<Integer, String> phrases = new HashMap<>();
                try (JsonReader reader = new JsonReader(new FileReader(fi))) {
                    final Type collectionType = new TypeToken<LangJSO>() {
                    }.getType();
                    final LangJSO langJso = new Gson().fromJson(reader, collectionType);
                    // A phrase's index is its position in the array, so index 0 is the first
                    // phrase.
                    for (int i = 0; i < langJso.getPhrases().length; i++) {
                        phrases.put(i, langJso.getPhrases()[i]);
                    }
                    // For example, "lang-en-US.jso" becomes the key "en-US".
                    lang.put(fi.getName().replace("lang-", "").replace(".jso", ""), phrases);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fi.getName().startsWith("help-")) {
                final HashMap<Integer, String> phrases = new HashMap<>();
                try (JsonReader reader = new JsonReader(new FileReader(fi))) {
                    final Type collectionType = new TypeToken<LangJSO>() {
                    }.getType();
                    final LangJSO langJso = new Gson().fromJson(reader, collectionType);
                    for (int i = 0; i < langJso.getPhrases().length; i++) {
                        phrases.put(i, langJso.getPhrases()[i]);
                    }
                    help.put(fi.getName().replace("help-", "").replace(".jso", ""), phrases);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        visibJS = VisibJS.from(deviceJSO, file);


        // The message names the first missing id in register-code order. When validation failed
        // for another reason (null header, no config lock, no visibility script), no id is found
        // and the exception carries a null message.
        if (!isValid()) {
            ParameterId id = getFirstUnknownParameter();
            CharSequence msg = null;
            if (id != null) {
                msg = new StringBuilder("CDF Error on: ").append(id.registerCode);
            }
            throw new IllegalArgumentException(msg != null
                    ? msg.toString()
                    : null);
        }
    }

    @Nullable
    public static ControllerDefinitionFile from(ReadInterfaceVersionsResponse readInterfaceVersionsResponse)
            throws IllegalArgumentException {
        // A null prefix makes getCDFFileName use the default prefix.
        return from(null, readInterfaceVersionsResponse);
    }

    @Nullable
    public static ControllerDefinitionFile from(String prefix, ReadInterfaceVersionsResponse readInterfaceVersionsResponse)
            throws IllegalArgumentException {
        return from(prefix, readInterfaceVersionsResponse.uniqueId, readInterfaceVersionsResponse.major, readInterfaceVersionsResponse.minor);
    }

    /**
     * Tries the bundled asset first, then the copy saved by save. It returns null when neither
     * gives an existing folder; an IllegalArgumentException from the constructor reaches the
     * caller.
     */
    @Nullable
    private static ControllerDefinitionFile fromFileName(String filename) throws IllegalArgumentException {
        File cdfFolder = null;
        try {
            AssetManager am = App.instance.getAssets();
            InputStream is = am.open(CDF_DIRECTORY_NAME + File.separator + filename);
            cdfFolder = AppHelper.extractToFolder(filename, is);
        } catch (IOException ignored) {
            // Not among the assets; the saved copy is tried below.
        }
        // Reached when the asset could not be opened, so the copy in the app's CDF folder is tried
        // next.
        if (cdfFolder == null) {
            File baseDirectory = getCDFFolder(App.instance);
            File cdf = new File(baseDirectory.getAbsolutePath() + File.separator + filename);
            try {
                // If there is no saved copy, FileNotFoundException is printed, cdfFolder stays
                // null and the method returns null.
                cdfFolder = AppHelper.extractToFolder(cdf.getName(), new FileInputStream(cdf.getAbsolutePath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (cdfFolder != null && cdfFolder.exists()) {
            return new ControllerDefinitionFile(cdfFolder);
        }
        return null;
    }

    private static String getCDFFileName(String prefix, long uniqueID, int major, int minor) {
        if (prefix == null) {
            prefix = DEFAULT_CDF_PREFIX;
        }
        // E.g. prefix null, id 7, major 1, minor 5 gives "Obronex_007_105.cdf"; minor is padded to
        // two digits so major and minor stay separable.
        return String.format(Locale.ROOT, "%s_%03d_%d%02d.cdf", prefix, uniqueID, major, minor);
    }

    /**
     * Returns null when no CDF with the built name exists as an asset or a saved copy.
     */
    public static ControllerDefinitionFile from(String prefix, long uniqueID, int major, int minor) throws IllegalArgumentException {
        String filename = getCDFFileName(prefix, uniqueID, major, minor);
        return fromFileName(filename);
    }

    /**
     * This variant names the file from a single three-digit version instead of major and minor.
     */
    public static ControllerDefinitionFile from(String prefix, long uniqueID, int version) throws IllegalArgumentException {
        String filename = getCDFFileName(prefix, uniqueID, version);
        return fromFileName(filename);
    }

    private static String getCDFFileName(String prefix, long uniqueID, int version) {
        if (prefix == null) {
            prefix = DEFAULT_CDF_PREFIX;
        }
        // E.g. id 7, version 12 gives "Obronex_007_012.cdf".
        return String.format(Locale.ROOT, "%s_%03d_%03d.cdf", prefix, uniqueID, version);
    }

    /**
     * Creates the folder on first use; mkdir creates only the last level, under the existing files
     * directory.
     */
    private static File getCDFFolder(App app) {
        File file = new File(app.getFilesDir().getAbsolutePath() + File.separator + CDF_DIRECTORY_NAME + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Builds, in order, the visibility script, a custom_vr.p(idx) function that returns the
     * current value of each mapped parameter, and a top-level doCheckVisibilityRules wrapper. It
     * returns null as soon as any mapped parameter has no value in parameterValues. For example,
     * with a map entry 3 -> 1005 and a value of 2 for 1005, it appends "if (idx == 3) { return 2;
     * }".
     */
    private String getEvaluationString(HashMap<Long, ParameterValue> parameterValues) {
        StringBuilder sb = new StringBuilder(visibJS.getVisibJSString() + "; ");
        sb.append("custom_vr.p = function(idx) {");

        for (Integer idx : visibJS.getParamMap().keySet()) {
            ParameterValue param = parameterValues.get(visibJS.getParamMap().get(idx));
            if (param == null) {
                return null;
            }
            Object value = param.value;

            sb.append("    if (idx == ");
            sb.append(idx);
            sb.append(") { return ");
            // The value goes in through StringBuilder.append(Object), so the script sees the
            // value's toString text as a literal.
            sb.append(value);
            sb.append("; }");
        }

        // Any index that is not in the parameter map evaluates as 1.
        sb.append("    return 1;");
        sb.append("};");

        // This is defined at top level so Java can fetch it from the scope by name in
        // checkVisibilityRules.
        sb.append("function doCheckVisibilityRules(visibilityIdx){ ")
                .append("return custom_vr.CheckVisibilityRules(visibilityIdx); ")
                .append("}");

        return sb.toString();
    }

    /**
     * @return the first of the sorted parameter ids that is missing from this CDF, or null if none is missing
     */
    private ParameterId getFirstUnknownParameter() {
        ParameterId[] ids = ParameterId.values();
        // Sorting by register code fixes which id counts as first. Only the first 23 ids in this
        // sorted order are checked.
        Arrays.sort(ids, RegisterCodeComparator.INSTANCE);

        for (int i = 0, ids_length = ids.length; i < ids_length && i < 23; i++) {
            ParameterId id = ids[i];
            ParameterDescription parameterInfoFromUniqueId = getParameterDescription(id.registerCode);
            if (parameterInfoFromUniqueId == null) {
                return id;
            }
        }

        return null;
    }

    /**
     * Each check logs its own reason. The parameter loop keeps going after a miss so every missing
     * id is logged, and it covers the first 23 ids in ParameterId.values() order.
     */
    private boolean isValid() {
        if (deviceJSO == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Device JSO is null");
            return false;
        }

        if (deviceJSO.getHeader() == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Device JSO header is null");
            return false;
        }

        // The config lock parameter is found through the index stored in the header, not through a
        // unique id.
        ParameterDescription configLock = this.deviceJSO.getParameterInfoFromIdx(this.deviceJSO.getHeader().getConfigLockVarIdx());
        if (configLock == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Config Lock parameter does not exist");
            return false;
        }

        if (visibJS == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Visib.js is null");
            return false;
        }

        boolean allParametersExists = true;
        ParameterId[] ids = ParameterId.values();
        for (int i = 0, ids_length = ids.length; i < ids_length && i < 23; i++) {
            ParameterId id = ids[i];

            ParameterDescription description = getParameterDescription(id.registerCode);
            if (description == null) {
                String message = new StringBuilder("Unable to save invalid cdf: missing parameter with UniqueId:")
                        .append(id.registerCode)
                        .toString();
                Log.e(AnalyticsLogger.trimTag(TAG), message);
                allParametersExists = false;
            }
        }

        return allParametersExists;
    }

    /**
     * Saves the bytes under the default-prefix name and re-reads them through from to validate
     * them. On a null result or an unknown format it deletes the file and throws
     * UnsupportedClassVersionError. On IllegalArgumentException it deletes the file and rethrows,
     * so fromFileName never picks up a rejected file. A failed write is only printed.
     */
    public static ControllerDefinitionFile save(ReadInterfaceVersionsResponse readInterfaceVersionsResponse, byte[] cdfFile) throws IllegalArgumentException, UnsupportedClassVersionError {
        String filename = getCDFFileName(null, readInterfaceVersionsResponse.uniqueId, readInterfaceVersionsResponse.major, readInterfaceVersionsResponse.minor);

        File baseDirectory = getCDFFolder(App.instance);
        String buildString = baseDirectory.getAbsolutePath() + File.separator + filename;
        try (FileOutputStream outputStream = new FileOutputStream(buildString)) {
            outputStream.write(cdfFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Re-read the CDF to ensure validity.
        try {
            // from looks in the assets first, so if a bundled CDF has the same name, it is that
            // copy that gets validated and returned.
            ControllerDefinitionFile controllerDefinitionFile = ControllerDefinitionFile.from(readInterfaceVersionsResponse);
            if (controllerDefinitionFile == null || !knownCDFFormats.contains(controllerDefinitionFile.getFormat())) {
                new File(buildString).delete();
                throw new UnsupportedClassVersionError("Unsupported CDF Version");
            }
            return controllerDefinitionFile;
        } catch (IllegalArgumentException e) {
            new File(buildString).delete();
            throw e;
        }
    }

    /**
     * Returns null for an unknown id and logs the id together with this CDF's file name.
     */
    public AlarmDescription getAlarmDescription(long uniqueId) {
        AlarmDescription alarmDescription = deviceJSO.getAlarmDescriptionFromUniqueId(uniqueId);
        if (alarmDescription == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid alarm UniqueId: " + uniqueId + " in CDF: " + filename);
        }
        return alarmDescription;
    }

    public int getAppType() {
        return deviceJSO.getHeader().getAppType();
    }

    /**
     * Keeps "case" items only from "device" views whose own rule is met, and only when the item's
     * rule is met as well. Items stay in the CDF's view and item order.
     */
    public List<ViewDescription.Item> getCaseViews(CaseController cc) {
        List<ViewDescription.Item> result = new ArrayList<>();

        for (ViewDescription view : deviceJSO.getViews()) {
            if ("device".equals(view.getViewLayout())) {
                if (cc.isVisibilityRuleMet(view.getVisibilityIdx())) {
                    for (ViewDescription.Item item : view.getItems()) {
                        if ("case".equals(item.getViewLayout())) {
                            if (cc.isVisibilityRuleMet(item.getVisibilityIdx())) {
                                result.add(item);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public ParameterDescription getConfigLock() {
        return deviceJSO.getParameterInfoFromIdx(deviceJSO.getHeader().getConfigLockVarIdx());
    }

    /**
     * Returns null when the parameter is unknown. That miss is already logged by
     * getParameterDescription.
     */
    public EngUnitDescription getEngUnitFromParameter(long param) {
        ParameterDescription pi = getParameterDescription(param);
        if (pi != null) {
            return deviceJSO.getEngUnitType(pi.getEngUnitIdx());
        }

        return null;
    }

    /**
     * Index -1 and indexes past the end are logged and return null.
     */
    public EnumerationDescription getEnumeration(int idx) {
        EnumerationDescription[] enumerations = deviceJSO.getEnumerations();
        if (idx != -1 && idx < enumerations.length) {
            return enumerations[idx];
        }
        Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid enumeration index: " + idx + " in CDF: " + filename);
        return null;
    }

    public EnumerationDescription getEnumerationFromParameter(long param) {
        ParameterDescription pi = getParameterDescription(param);
        if (pi != null) {
            return pi.getEnumeration(this);
        }

        return null;
    }

    public int getFormat() {
        return deviceJSO.getHeader().getCDFFormat();
    }

    /**
     * On success this overwrites the stored group's text with the localized phrase. The group
     * object comes from deviceJSO, so later callers see that text too.
     */
    @Nullable
    public GroupDescription getGroup(int idx) {
        GroupDescription[] groups = deviceJSO.getGroups();
        if (idx != -1 && idx < groups.length) {
            GroupDescription group = groups[idx];
            String textString = getTextFromIdx(group.getTextIdx());
            if (textString != null) {
                group.setText(textString);
            }
            return group;
        }
        Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid group index: " + idx + " in CDF: " + filename);
        return null;
    }

    /**
     * Looks up the phrase at idx in the help table for the user locale's full language tag. It
     * returns null when there is no language setting, no table for that tag, or no phrase at idx,
     * which lets callers fall back to embedded text.
     */
    public String getHelpTextFromIdx(int idx) {
        HashMap<Integer, String> stringHashMap;
        String stringToReturn;

        LanguageSetting settings = AppHelper.getLanguageSetting(App.instance);
        if (settings != null) {
            Locale userLocale = settings.getLocale();
            String language = userLocale.toLanguageTag();
            stringHashMap = help.get(language);

            if (stringHashMap != null) {
                stringToReturn = stringHashMap.get(idx);
            } else {
                stringToReturn = null;
            }
        } else {
            stringToReturn = null;
        }
        return stringToReturn;
    }

    /**
     * Keeps the CDF's order; an unused category gives an empty list.
     */
    public List<IOConfigDescription> getIOConfigForCategory(int category) {
        List<IOConfigDescription> result = new ArrayList<>();

        for (IOConfigDescription io : deviceJSO.getIOConfig()) {
            if (io.getIOCategory() == category) {
                result.add(io);
            }
        }

        return result;
    }

    public String getName() {
        return deviceJSO.getHeader().getName();
    }

    /**
     * Every miss is logged, so use containsParameter to probe without producing log entries.
     */
    @Nullable
    public ParameterDescription getParameterDescription(long uniqueId) {
        if (deviceJSO == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "No deviceJSO object");
            return null;
        }
        ParameterDescription ret = deviceJSO.getParameterInfoFromUniqueId(uniqueId);
        if (ret == null) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid parameter UniqueId: " + uniqueId + " in CDF: " + filename);
        }
        return ret;
    }

    /**
     * Resolves the index to a unique id and goes through getParameterDescription. Index -1 returns
     * null silently, while any other out-of-range index is logged.
     */
    public ParameterDescription getParameterDescriptionFromIdx(int idx) {
        ParameterDescription[] parameters = deviceJSO.getParameters();
        if (idx != -1 && idx < parameters.length) {
            return getParameterDescription(parameters[idx].getUniqueID());
        } else if (idx != -1) {
            Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid parameter index: " + idx + " in CDF: " + filename);
        }
        return null;
    }

    /**
     * A linear scan that returns the first position with this unique id, or -1 if there is none.
     */
    public int getParameterDescriptionIndex(long uniqueId) {
        for (int i = 0; i < deviceJSO.getParameters().length; i++) {
            if (deviceJSO.getParameters()[i].getUniqueID() == uniqueId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the parameters marked for backup, in CDF order.
     */
    public List<ParameterDescription> getParametersForBackup() {
        List<ParameterDescription> result = new ArrayList<>();
        for (ParameterDescription param : deviceJSO.getParameters()) {
            if (param.isBackup()) {
                result.add(param);
            }
        }

        return result;
    }

    public List<ParameterDescription> getQuickSetupParameters() {
        List<ParameterDescription> quickSetupParameters = new ArrayList<>();

        GroupDescription[] groups = deviceJSO.getGroups();
        int quickSetupMenuIdx = deviceJSO.getHeader().getQuickSetupMenuIdx();

        // -1 means the CDF has no quick setup menu.
        if (quickSetupMenuIdx >= 0 && quickSetupMenuIdx < groups.length) {
            GroupDescription quickSetupGroup = groups[quickSetupMenuIdx];
            for (GroupDescription.Item item : quickSetupGroup.getItems()) {
                if (GroupDescription.Item.Type.PARAMETER.equals(item.getItemType())) {
                    // Item indexes are positions in the parameter array, resolved through
                    // getParameterDescriptionFromIdx.
                    quickSetupParameters.add(getParameterDescriptionFromIdx(item.getIndex()));
                }
            }
        }

        return quickSetupParameters;
    }

    public int getSWVersion() {
        return deviceJSO.getHeader().getSWVersion();
    }

    /**
     * Collects positive unique ids of parameters whose data type is -37. The set drops duplicates,
     * and the list is returned in ascending order.
     */
    public ArrayList<Long> getSortedParameterUniqueIds() {
        Set<Long> paramIds = new HashSet<>();
        for (ParameterDescription parameterDescription : deviceJSO.getParameters()) {
            if (parameterDescription.getUniqueID() > 0 &&
                    parameterDescription.getDataType() == -37) {
                paramIds.add(parameterDescription.getUniqueID());
            }
        }

        ArrayList<Long> params = new ArrayList<>(paramIds);
        Collections.sort(params);

        return params;
    }

    /**
     * Works like getHelpTextFromIdx but reads the lang tables, and it also returns null when the
     * setting has no locale.
     */
    public String getTextFromIdx(int idx) {
        HashMap<Integer, String> stringHashMap;
        String stringToReturn;
        LanguageSetting settings = AppHelper.getLanguageSetting(App.instance);
        if (settings != null) {
            Locale userLocale = settings.getLocale();
            if (userLocale != null) {
                String language = userLocale.toLanguageTag();
                stringHashMap = lang.get(language);

                if (stringHashMap != null) {
                    stringToReturn = stringHashMap.get(idx);
                } else {
                    stringToReturn = null;
                }
                return stringToReturn;

            }
        }
        return null;
    }

    /**
     * Returns the first entry with a matching function id; a miss is logged and returns null.
     */
    public VirtualIODescription getVirtualIO(int functionId) {
        for (VirtualIODescription virtualIO : deviceJSO.getVirtualIO()) {
            if (virtualIO.getFunctionID() == functionId) {
                return virtualIO;
            }
        }

        Log.e(AnalyticsLogger.trimTag(TAG), "Looked up invalid virtual IO FunctionIdx: " + functionId + " in CDF: " + filename);
        return null;
    }

    public HashSet<Long> getVisibilityParameters() {
        return visibJS.getParameters();
    }

    public Set<Integer> getVisibilityRuleIds() {
        return visibJS.getRuleIds();
    }

    public boolean containsParameter(long id) {
        return knownParameters.contains(id);
    }

    /**
     * Synchronized, so concurrent calls run one at a time. The keys of results are the rule ids to
     * evaluate, and each value is overwritten in place. Optimization level -1 runs Rhino in
     * interpreted mode instead of compiling to bytecode.
     */
    public synchronized void checkVisibilityRules(HashMap<Long, ParameterValue> parameterValuesMap, HashMap<Integer, Boolean> results) {

        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);

        try {
            String eval = getEvaluationString(parameterValuesMap);
            Scriptable scope = cx.initStandardObjects();
            // When eval is null, nothing is defined, fObj is not a Function and every rule id is
            // set to false.
            if (eval != null) {
                cx.evaluateString(scope, eval, "JavaScript", 1, null);
            }
            Object fObj = scope.get("doCheckVisibilityRules", scope);

            Function f = null;
            if (fObj instanceof Function) {
                f = (Function) fObj;
            }

            // Only existing keys are replaced, so changing values while iterating keySet does not
            // alter the map's structure.
            for (Integer id : results.keySet()) {
                if (f == null) {
                    results.put(id, false);
                } else {
                    Object[] visibilityIdx = {id};
                    Object result = f.call(cx, scope, scope, visibilityIdx);
                    // Rhino gives numeric results as Double. Only 1 counts as visible, so 1.0
                    // gives true and 0.0 gives false.
                    if (result instanceof Double) {

                        boolean isVisible = ((Double) result).intValue() == 1;
                        results.put(id, isVisible);
                    } else {
                        // Any result that is neither Double nor Boolean throws ClassCastException,
                        // which the catch below handles, leaving the remaining ids with their
                        // earlier values.
                        boolean isVisible = ((Boolean) result).booleanValue();
                        results.put(id, isVisible);
                    }
                }
            }


        } catch (Exception e) {
            // Ids evaluated before the exception keep their new values, and the rest keep whatever
            // the caller put in.
            e.printStackTrace();
            Log.e(AnalyticsLogger.trimTag(TAG), "Exception: " + e.getMessage());
        } finally {
            // Pairs with Context.enter above so the Rhino context is released even when evaluation
            // throws.
            Context.exit();
        }

    }

}
