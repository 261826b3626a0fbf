/*
 * Turns message text into normalized forms and scores it against weighted keywords. normalize
 * keeps digits, letters, Chinese, special and Japanese characters, swapping each Chinese character
 * for its SharedStringMap entry when one exists; cleanText keeps the same classes minus Japanese,
 * without pinyin. scoreKeywords walks each text from its end, matching the longest keyword suffix
 * first, and sums weights per category into a SparseIntArray that SmsFilter2 then ranks.
 */
package com.evrovan.valdatra.framework.sms.keyword;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.incoming.CharClassifier;
import com.evrovan.valdatra.framework.incoming.CharClassifier.CharType;
import com.evrovan.valdatra.framework.incoming.SharedStringMap;

import java.util.HashMap;
import java.util.Map;

public class TextNormalizer {

    public static String normalize(String str) {
        if(SharedStringMap.sharedMap.isEmpty())
            SharedStringMap.clear();
        String pinyin = null;
        // 判断str中都有哪些字
        char[] srcCharArray = str.toCharArray();
        StringBuilder normalized = new StringBuilder();
        int i = 0;
        int size = str.length();
        for (i = 0; i < size; i++) {
            CharType type = CharClassifier.classify(srcCharArray[i]);

            // Characters of any other type are dropped unless they fall in the full-width range
            // below.
            if (type == CharType.NUM || type == CharType.LETTER
                    || type == CharType.CHINESE || type == CharType.SPECIAL
                    || type == CharType.JAPANESE) {
                if (type == CharType.CHINESE) {
                    // 汉字转换成拼音
                    pinyin = pinyinOf(String
                            .valueOf((srcCharArray[i])));
                    if(!TextUtils.isEmpty(pinyin))
                        normalized.append(pinyin);
                    else
                        normalized.append(srcCharArray[i]);
                } else {
                    normalized.append(srcCharArray[i]);
                }
            } else {
                // 全角字符转为半角后重新判断
                if (srcCharArray[i] > 65280 && srcCharArray[i] < 65375) {
                    srcCharArray[i] = (char) (srcCharArray[i] - 65248);
                    i--;
                }
            }
        }
        return normalized.toString();
    }

    // 过滤特殊字符
    public static String cleanText(String str) {
        // 判断str中都有哪些字
        char[] srcCharArray = str.toCharArray();
        int i = 0;
        int size = str.length();
        StringBuilder msg = new StringBuilder();
        for (i = 0; i < size; i++) {
            CharType type = CharClassifier.classify(srcCharArray[i]);
            if (type == CharType.NUM || type == CharType.LETTER
                    || type == CharType.CHINESE || type == CharType.SPECIAL) {
                msg.append(srcCharArray[i]);
            } else if (srcCharArray[i] > 65280 && srcCharArray[i] < 65375) {
                srcCharArray[i] = (char) (srcCharArray[i] - 65248);
                i--;
            }
        }
        return msg.toString();
    }

    private static String pinyinOf(String str) {
        return SharedStringMap.sharedMap.get(str);
    }

    public static SparseIntArray scoreKeywords(String[] texts, boolean waitForAllFields) {
        SparseIntArray catToWeight = new SparseIntArray();
        KeywordStore keywordStore = ServiceLocator.getInstance().getService(KeywordStore.class);
        Map<String, KeywordEntry> keywords = keywordStore.getEntryMap();
        // With no entries, or an uninitialized store giving an empty map, the result is an empty
        // SparseIntArray.
        if (keywords != null && !keywords.isEmpty()) {
            accumulateHits(texts, waitForAllFields, keywords, catToWeight);
        }
        return catToWeight;
    }

    private static void accumulateHits(String[] texts, boolean waitForAllFields, Map<String, KeywordEntry> keywords, SparseIntArray catToWeight) {
        // Shared across all texts, so a keyword found in both content and pinyinContent counts
        // once.
        HashMap<String, Integer> hittedKeywords = new HashMap<String, Integer>();
        /**从文本末尾开始，按最大关键字长度依次递减截取尝试匹配。
         * 命中权重达到100且不等待所有字段时直接返回
         */
        int maxWeight = 0;
        int curWeight = 0;
        for (String text: texts) {
            while (!TextUtils.isEmpty(text)) {
                // Example with maxKeywordLength 5 and 'freewin': 'eewin', 'ewin', 'win', 'in', 'n'
                // are tried in order; if 'win' is an entry it scores and the text shrinks to
                // 'free'.
                int tryCount = maxKeyLength(text);  //尝试长度，在1~最大关键字长度之间, 但是当前内容小于关键字长度时,使用内容本身长度
                for(; tryCount > 0; tryCount--) {
                	// curWeight is the category's running total after the hit, not the single
                	// word's weight.
                	curWeight = scoreWord(text.substring(text.length() - tryCount, text.length()), keywords, catToWeight, hittedKeywords);
                    if(curWeight != 0){
                        break;
                    }
                }
                // When no suffix hits, tryCount has reached 0 and one character is dropped, so
                // each pass shortens the text and the loop ends.
                text = trimSuffix(tryCount, text);   //截取短信文本的剩余部分，进行再计算
                if(maxWeight < curWeight){
                    maxWeight = curWeight;
                    // Stopping at 100 applies only when waitForAllFields is false; SmsFilter2
                    // passes true, so both texts are fully scanned.
                    if(maxWeight >= 100 && !waitForAllFields)
                        return;
                }
            }
        }
        Log.e("Demo", "hitedKeyWord: " + hittedKeywords.toString());
    }

    private static int scoreWord(String word, Map<String, KeywordEntry> keywords, SparseIntArray catToWeight, HashMap<String, Integer> hittedKeywords) {
        // A keyword already hit returns 0, so repeats add nothing and the caller tries a shorter
        // suffix.
        if(TextUtils.isEmpty(word) || hittedKeywords.containsKey(word))
            return 0;
        KeywordEntry entry = keywords.get(word);
        if(entry != null) {
            hittedKeywords.put(word, 1);
            int weight = entry.getWeight();
            int cat = entry.getCategory();
            if(catToWeight == null){
                catToWeight = new SparseIntArray();
            }
            // SparseIntArray.get gives 0 for an absent category, so the first hit starts from
            // zero.
            int oriScore = catToWeight.get(cat);
            catToWeight.put(cat, oriScore + weight);
            return oriScore + weight;
        }
        return 0;
    }

    private static String trimSuffix(int tryCount, String text){
        if(tryCount == 0){
            return text.substring(0, text.length() - 1);
        }
        return text.substring(0, text.length() - tryCount);
    }

    private static int maxKeyLength(String text){
        int maxLen = KeywordStore2.maxKeywordLength;
        int textLen = text.length();
        // Caps the window at the text length so substring never starts before index 0.
        if(textLen < KeywordStore2.maxKeywordLength)
            maxLen = textLen;
        return maxLen;
    }
}
