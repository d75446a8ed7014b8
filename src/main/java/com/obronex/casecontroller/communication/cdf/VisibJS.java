/*
 * Loads visib.js from a definition folder and scans its text for the parameter indexes read
 * through GetVar(n) and the rule IDs compared as RuleId == n. from resolves each parameter index
 * to a unique ID through the DeviceJSO once, at load time. The script text, index map, ID set and
 * rule set are kept in final fields and returned as they are by the getters.
 */
package com.obronex.casecontroller.communication.cdf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class VisibJS {
    private final String visibJSString;
    private final HashMap<Integer, Long> paramMap;   // parameter index -> parameter unique ID
    /**
     * Holds the distinct unique IDs from paramMap, so two indexes that resolve to the same ID
     * count once.
     */
    private final HashSet<Long> parameters;
    private final Set<Integer> ruleIds;

    private VisibJS(String visibJSString, HashMap<Integer, Long> paramMap, Set<Integer> ruleIds) {
        this.visibJSString = visibJSString;
        this.paramMap = paramMap;
        this.parameters = new HashSet<>();
        this.parameters.addAll(paramMap.values());
        this.ruleIds = ruleIds;
    }

    public static VisibJS from(DeviceJSO deviceJSO, File cdfFileFolder) {
        if (deviceJSO == null)
            return null;
        try {
            final File file = new File(cdfFileFolder.getAbsolutePath() + File.separator + "visib.js");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer stringBuffer = new StringBuffer();
            // Lines are appended with no separator, so line breaks vanish and a token split across
            // two lines is joined.
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuffer.append(line);
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            String visibJSString = stringBuffer.toString();

            HashMap<Integer, Long> paramMap = new HashMap<>();
            int index = visibJSString.indexOf("GetVar(");
            while (index >= 0) {
                int openIndex = visibJSString.indexOf("(", index);
                int closeIndex = visibJSString.indexOf(")", index);
                // The number is the text between the first "(" and the first ")" after the match,
                // so GetVar(15) gives 15. Non-numeric text throws NumberFormatException, which the
                // catch below does not handle.
                int parmVarIdx = Integer.parseInt(visibJSString.substring(openIndex + 1, closeIndex));
                // Repeated uses of one index are looked up in the DeviceJSO only once.
                if (!paramMap.containsKey(parmVarIdx)) {
                    ParameterDescription parameterDescription = deviceJSO.getParameterInfoFromIdx(parmVarIdx);
                    paramMap.put(parmVarIdx, parameterDescription.getUniqueID());
                }
                index = visibJSString.indexOf("GetVar(", index + 1);
            }

            Set<Integer> idSet = new HashSet<>();
            index = visibJSString.indexOf("RuleId == ");
            while (index >= 0) {
                // 10 is the length of "RuleId == ", so parsing starts right after it and runs to
                // the next ")". For example, (RuleId == 12) yields 12.
                int nextIndex = index + 10;
                int closeIndex = visibJSString.indexOf(")", nextIndex);
                int ruleId = Integer.parseInt(visibJSString.substring(nextIndex, closeIndex));
                idSet.add(ruleId);
                index = visibJSString.indexOf("RuleId == ", closeIndex);

            }

            return new VisibJS(visibJSString, paramMap, idSet);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public HashMap<Integer, Long> getParamMap() {
        return paramMap;
    }

    public HashSet<Long> getParameters() {
        return parameters;
    }

    public Set<Integer> getRuleIds() {
        return ruleIds;
    }

    public String getVisibJSString() {
        return visibJSString;
    }
}
