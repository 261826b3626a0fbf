/*
 * Turns strings into lowercase initial-letter keys and sorts arrays by those keys. Each character
 * is first looked up in a fixed override map. ASCII characters pass through unchanged. Any other
 * character is encoded as GB2312 and mapped, by its zone-position code, to a pinyin initial.
 * sortByInitials bubble-sorts the array in place and rebuilds both keys at every comparison.
 */
package com.evrovan.valdatra.app.blacklist.regionlist;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PinyinInitialSorter
{
    /**
     * Keyed by the character's UTF-16 value after lowercasing; a hit skips the GB2312 lookup for
     * that character.
     */
    private HashMap<Integer,String> overrideMap;
    //各首字母的区位码分界
    private final static int[] codeRanges = new int[]{
        1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
        3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    };
    //首字母
    private final static char[] initialLetters = new char[]{
        'a','b','c','d','e','f','g','h','j','k','l','m','n','o','p','q','r','s','t','w','x','y','z'
    };
    
    public PinyinInitialSorter()
    {
        overrideMap = new HashMap<Integer,String>();
        overrideMap.put(27811,"f");
        overrideMap.put(39562,"l");
        overrideMap.put(26440,"c");
        overrideMap.put(38463,"a");
        overrideMap.put(24609,"y");
        overrideMap.put(28766,"b");
        overrideMap.put(31067,"q");
        overrideMap.put(38230,"b");
    }
    /**
     * The array is changed in place, and a null element throws at toLowerCase. Neighbours swap
     * only when the left key is strictly greater, so strings with equal keys keep their order.
     */
    public void sortByInitials(String[] strings)
    {
        for(int i = 0;i < strings.length;i++)
        {
            for(int j = 0;j < strings.length-i-1;j++)
            {
                if(toInitials(strings[j]).compareTo(toInitials(strings[j+1])) > 0)
                {
                    String tempString = strings[j];
                    strings[j] = strings[j+1];
                    strings[j+1] = tempString;
                }
            }
        }
    }
    private String getOverride(char c)
    {
        return overrideMap.get((int) c);
    }
    
    /*半角英文字母，返回小写
     *汉字，返回拼音首字母
     */
    public String toInitials(String value)
    {
        // Lowercasing first means override keys and passthrough letters are matched in lowercase.
        String lowerValue = value.toLowerCase();
        StringBuffer resultString = new StringBuffer();
        for(int i = 0;i < lowerValue.length();i++)
        {
            char aChar = lowerValue.charAt(i);
            String ovrString = getOverride(aChar);
            if(ovrString != null)
                resultString.append(ovrString);
            else
            {
                char[] resultChars = new char[1];
                resultChars[0] = aChar;
                byte[] gbcodes = null;
                try
                {
                    gbcodes = (new String(resultChars)).getBytes("GB2312");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // Java bytes are signed, so a single-byte character in 1..127 is copied unchanged,
                // while a double-byte GB2312 code has a negative lead byte and goes to the range
                // lookup.
                if(gbcodes[0] < 128 && gbcodes[0] > 0)
                {
                    resultString.append(resultChars);
                }
                else
                {
                    resultString.append(getInitialLetter(gbcodes));
                }
            }
        }
        return resultString.toString();
    }
    private static char getInitialLetter(byte[] bytes)
    {
        int i;
        for(i = 0;i < bytes.length;i++)
        {
            // The compound assignment narrows back to byte. A lead byte 0xB0 is -80; minus 160 is
            // -240, which is stored as 16. A second byte 0xA1 likewise becomes 1, so code is
            // 16*100+1 = 1601, which falls in the first range.
            bytes[i] -= 160;
        }
        int code = bytes[0]*100 + bytes[1];
        for(i = 0;i < 23;i++)
        {
            if(code >= codeRanges[i] && code < codeRanges[i+1])
                return initialLetters[i];
        }
        // Codes below 1601, or at or above 5590, produce '-'.
        return '-';
    }
}
