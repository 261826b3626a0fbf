/*
 * Stand-in for the program's native library (JNI), which is not in the tree. Its Java side is
 * missing too, so this class stands where the callers look for it. Text and data codecs hand back
 * their input, so no hidden string or encoded asset is decoded and the callers' own fallbacks run;
 * d is Base64, as Base64Encoder shows. b(String) spells a text in pinyin (pinyin4j): each Chinese
 * character by its first reading, lower case and without tones, any other character as it is.
 */
package com.evrovan.valdatra.core.util;

import android.util.Base64;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.nio.charset.Charset;

public final class Native {

	private Native() {
	}

	public static byte[] a(String text) {
		return text == null ? null : text.getBytes(Charset.forName("UTF-8"));
	}

	public static byte[] a(byte[] data) {
		return data;
	}

	public static String b(String text) {
		if (text == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spelt = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String[] readings;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i), format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			if (readings != null && readings.length > 0) {
				spelt.append(readings[0]);
			} else {
				spelt.append(text.charAt(i));
			}
		}
		return spelt.toString();
	}

	public static byte[] b(byte[] data) {
		return data;
	}

	public static byte[] c(byte[] data) {
		return data;
	}

	public static byte[] d(byte[] data) {
		return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
	}
}
