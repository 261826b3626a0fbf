/*
 * Holds one keyword's map from a marker string to a '|'-separated list of prefixes. parseExpress
 * first picks a marker that occurs in the text, then scans that marker's prefixes in order. For
 * the first prefix found, it returns the run of digits immediately after it, tagged with the
 * marker as the company.
 */
package com.evrovan.valdatra.app.search.express.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExpressRules {
    private String keyword;
    private Map<String, String> patternsByKeyword;

    public ExpressRules(String keyword, String pattern, String value) {
        this.keyword = keyword;
        patternsByKeyword = new HashMap<String, String>();
        patternsByKeyword.put(pattern, value);
    }

    public void addPattern(String pattern, String value) {
        if(patternsByKeyword == null){
            patternsByKeyword = new HashMap<String, String>();
        }
        if (patternsByKeyword != null) {
            patternsByKeyword.put(pattern, value);
        }
    }
    
    /**
     * Iterates HashMap keys, whose order is unspecified, so when several markers occur in the text
     * the one returned is not fixed. Returns null when none occur.
     */
    public String findKeyword(String text){
        String keyword = null;
        Iterator<String> it =  patternsByKeyword.keySet().iterator();
        while(it.hasNext()){
            keyword = it.next();
            if (text.contains(keyword)) {
               return keyword;
            }
        }
        return null;
    }

    public ExpressLookup.ExpressInfo parseExpress(String text) {
        String key = findKeyword(text);
        String patterns = patternsByKeyword.get(key);
        // A null key from findKeyword also lands here, unless a null key was stored.
        if (patterns == null) {
            return null;
        }
        // For example, "No.|ID:" yields the prefixes "No." and "ID:", tried left to right.
        String[] patternArray = patterns.split("\\|");
        if (patternArray == null) {
            return null;
        }
        for (int i = 0; i < patternArray.length; i++) {
            String pattern = patternArray[i];
            if (pattern != null && !TextUtils.isEmpty(pattern)) {
                int flag = text.indexOf(pattern);
                if (flag >= 0 && flag < text.length()) {
                    // collect the digits that directly follow the pattern
                    StringBuffer numberBuffer = new StringBuffer();
                    // With the text "ID:12345 sent" and prefix "ID:" at index 0, the scan starts
                    // at 3 and collects "12345", stopping at the space. A non-digit right after
                    // the prefix gives an empty number.
                    int number = flag + pattern.length();
                    while (number < text.length()
                            && text.charAt(number) >= '0'
                            && text.charAt(number) <= '9') {
                        numberBuffer.append(text.charAt(number));
                        number++;
                    }
                    // The company is the matched marker, not the keyword field.
                    return new ExpressLookup.ExpressInfo(numberBuffer.toString(), key);
                }
            }
        }
        return null;
    }
}
