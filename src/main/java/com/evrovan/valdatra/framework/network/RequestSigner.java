/*
 * Signs request parameters with HMAC-MD5 under a key that the static initializer decodes once with
 * ByteTextCodec. sign joins each key and value in the map's iteration order and hashes the result,
 * and RequestBuilder passes a TreeMap so that order is by name. The URL helpers return their input
 * unchanged when UTF-8 is reported unsupported.
 */
package com.evrovan.valdatra.framework.network;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.evrovan.valdatra.core.util.codec.ByteTextCodec;

public class RequestSigner {
	private static final String signKey;

	static {
		ByteTextCodec codec = new ByteTextCodec();
		// The decoded bytes become a String in the platform default charset, and hmacMd5 turns
		// them back into UTF-8 bytes.
		signKey = new String(codec.decode("MVaKNwLytEc6W3QH"));
	}

	public static String urlEncode(String text) {
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String urlDecode(String text) {
		try {
			text = URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String hmacMd5(String value, String key) {
		String signed = null;
		try {
			String MAC_NAME = "HmacMD5";
			String ENCODING = "UTF-8";
			byte[] data = key.getBytes(ENCODING);
			// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
			SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
			// 生成一个指定 Mac 算法 的 Mac 对象
			Mac mac = Mac.getInstance(MAC_NAME);
			// 用给定密钥初始化 Mac 对象
			mac.init(secretKey);
			byte[] text = value.getBytes("UTF8");
			// 完成 Mac 操作
			byte[] result = mac.doFinal(text);
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < result.length; i++) {
				// Masking with 0xff maps a negative byte into 0 to 255, and values up to 0xf get a
				// leading zero, so 0x0a becomes 0a and each byte gives two hex digits, 32 for an
				// MD5 result.
				int val = (result[i]) & 0xff;
				if (val <= 0xf) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(val));
			}
			signed = sb.toString();
		} catch (Exception e) {
		}
		// Any failure in the steps above leaves this null.
		return signed;
	}

	public static String sign(Map<String, String> parameters) {
		// A null or empty map yields an empty string instead of a signature.
		if (null != parameters && parameters.size() >= 1) {
			StringBuffer inputText = new StringBuffer();

			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				// No separators are added, so {a=1, b=2} is signed as the text a1b2.
				inputText.append(key);
				inputText.append(parameters.get(key));
			}

			return hmacMd5(inputText.toString(), signKey);
		}

		return "";
	}

}
