/*
 * Stand-in for the encryption class of the usage-statistics SDK in com.android.utils, which the tree does not hold.
 * It hides the SDK's server address and seals the data files; no decoder is written for either, so both directions
 * hand back their input unchanged.
 */
package com.android.utils;

public class EncryptionData {

	public static String encrypt(String key, String content) {
		return content;
	}

	public static String decrypt(String key, String content) {
		return content;
	}
}
