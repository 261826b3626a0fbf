/*
 * Turns a category code and a message into a label string. Code 12 repeats the label from the
 * previous call, and code 6 scores three forms of the text through TextNormalizer. That path picks
 * the top-scoring category by score, breaking ties by rank, and maps it to a label. The default
 * label is forced when the sender number matches an entry loaded from the asset
 * "classify_number.data". Keywords are loaded on initialize and checked under checkInit, either as
 * an exact key or as a '*' prefix.
 */
package com.evrovan.valdatra.framework.filter;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.sms.keyword.TextNormalizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SimInfoHelper extends AbstractInitializable{
		
	/**
	 * Label from the last classify call. It starts as the default label, so a code 12 before any
	 * other call yields that.
	 */
	private String lastCategory = "垃圾";			
	private HashMap<String,KeywordEntry> keywords = new HashMap<String,KeywordEntry>();
	
	/**
	 * Rank for tie-breaking: the lower rank wins, and 3 and 4 share rank 3. SparseIntArray.get
	 * returns 0 for unlisted keys, so any unlisted category ranks like category 1.
	 */
	static SparseIntArray categoryByCode = new SparseIntArray();
	static {
		categoryByCode.put(1, 0);
		categoryByCode.put(2, 1);
		categoryByCode.put(5, 2);
		categoryByCode.put(3, 3);
		categoryByCode.put(4, 3);
	}
	
	/**
	 * Every branch, the default included, overwrites lastCategory, which makes the result of code
	 * 12 depend on call order.
	 */
	public String classify(String text, String number,int category){
		String type = null;
		switch (category) {
		case 12: type = lastCategory;break;
		case 16:type = "诈骗";break;
		case 13: type = "垃圾";break;
		case 6: type = classifyContent(text, number);break;
		default:
			type = "垃圾";
			break;
		}
		lastCategory = type;
		return type;
	}
	
	private String classifyContent(String content,String number) {		
		String var = TextNormalizer.normalize(content);
		
		// 分别对原文、归一化文本和清洗后的文本按类别打分
		SparseIntArray scores = TextNormalizer.scoreKeywords(
				new String[] {var,content,TextNormalizer.cleanText(content)}, true);
		
		// 归一化后的长度比原文缩短30%及以上时，类别5加50分
		if ((double) (content.length() - var.length()) / content.length() >= 0.3) {
			// Example: a 20-char text that normalizes to 14 chars gives 6/20 = 0.3, so category
			// 5 gains 50. An empty text gives 0/0 = NaN, so no bonus.
			scores.put(5, scores.get(5) + 50);
		}
		
		// 取得分最高的类别
		int category = pickTopCategory(scores);
		// The default label stays only when the top category is none of 0 to 5.
		String type = "垃圾";
		switch (category) {
		case 1:
			type = "房产促销";
			break;
		case 2:
			type = "理财促销";
			break;
		case 5:
			// The length bonus of 50 alone does not reach 100, so the stronger label needs keyword
			// score as well.
			if (scores.get(5)>= 100) {
				type = "不良信息";
			} else {
				type = "广告促销";
			}
			break;
		case 0:
		case 3:
		case 4:
			type = "广告促销";
			break;
		}
		
		// 命中classify_number.data中的条目时归为垃圾
		if (containsKeyword(number)) {
			type = "垃圾";
		}
		
		return type;
	}
	
	/**
	 * Key 0 is skipped, and keys are visited in ascending order. With scores {1:30, 2:30, 5:10},
	 * key 1 sets index 1 with max 30, and key 2 ties, where lowerPriority(1, 2) compares ranks 0
	 * and 1 and keeps 1. If every score is 0, the result stays 0.
	 */
	private int pickTopCategory(SparseIntArray scores) {
		int index = 0, maxScore = 0;
		for (int i=0, c=scores.size(); i<c; i++) {
			int key = scores.keyAt(i);
			if (key == 0) continue;
			int score = scores.get(key);
			if (score >= maxScore) {
				// A tie only moves the index to the key that ranks lower; starting from index 0,
				// whose rank reads as 0, the index never moves.
				if (score == maxScore) {
					int top = lowerPriority(index, key);
					index = top;
				} else {
					index = key;
					maxScore = score;
				}
			}
		}
		return index;
	}

	/**
	 * Returns b only when a's rank is strictly greater, so equal ranks keep a, the earlier key.
	 */
	private int lowerPriority(int a, int b) {
		int ca = categoryByCode.get(a);
		int cb = categoryByCode.get(b);
		if (ca > cb) return b;
		else return a;
	}
	
	/**
	 * Static bounds for matchPrefix; the first loaded keyword sets both.
	 */
	private static int maxKeyLength = 0;
	private static int minKeyLength = 100;
	
	/**
	 * Reads the whole asset as text, splits it on CRLF and skips blank lines. A failure to open
	 * the asset propagates out of onInitialize, and a duplicate keyword replaces the earlier one.
	 */
	private void loadKeywords() throws IOException {		
		ServiceLocator locator = ServiceLocator.getInstance();
		AssetManager manager = locator.getContext().getAssets();
		InputStream stream = manager.open("classify_number.data");

		CachedDataReader rd = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));		
		String buffer = rd.readStreamText(stream);
		if (!TextUtils.isEmpty(buffer)) {
			String[] lines = buffer.split("\r\n");
			for (String var : lines) {
				if (TextUtils.isEmpty(var)) continue;
				KeywordEntry entry = new KeywordEntry();
				if (var.endsWith("*")) {
					var = var.substring(0, var.length() - 1);
					entry.prefixOnly= true;
				} else {
					entry.prefixOnly= false;
				}
				
				int length = var.length();
				if (length > maxKeyLength) {
					maxKeyLength = length;
				}
				
				if (length < minKeyLength) {
					minKeyLength = length;
				}
				
				keywords.put(var, entry);						
			}				
		}		
	}

	@Override
	public void onInitialize() throws Exception {
		loadKeywords();
	}
	
	  private static class KeywordEntry {
		  private boolean prefixOnly;
	  }
	  
	@Override
	public void onClearInitedState() {
		keywords.clear();
	}

	/**
	 * Returns false for an empty value or a failed checkInit. An exact key matches whether or not
	 * it has the prefix flag.
	 */
	private boolean containsKeyword(String value) {
		if (!TextUtils.isEmpty(value)) {
			synchronized (this) {				
				if (checkInit()) {					
					KeywordEntry entry = keywords.get(value);
					if (entry != null) {
						return true;
					}

					return matchPrefix(value);						
				}
			}
		}

		return false;
	}
	
	/**
	 * Tries the longest prefix first, from at most maxKeyLength down to minKeyLength, and only
	 * entries marked with '*' match.
	 */
	private boolean matchPrefix(String value) {		
		int length = value.length();

		if (length < minKeyLength) {
			return false;
		}
		
		// With minKeyLength 3 and maxKeyLength 6, "12345678" tries "123456", "12345", "1234" and
		// then "123".
		for (int i=Math.min(length, maxKeyLength); i>=minKeyLength; --i) {
			String key = value.substring(0, i);			
			KeywordEntry entry = keywords.get(key);
			if (entry != null && entry.prefixOnly) {
				return true;			
			}									
		}		
		
		return false;		
	}
}
