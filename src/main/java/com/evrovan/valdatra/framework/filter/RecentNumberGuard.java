/*
 * Keeps two independent static slots of phone number and timestamp, written by the remember
 * methods and read by the recent checks.
 */
package com.evrovan.valdatra.framework.filter;

import android.text.TextUtils;

public class RecentNumberGuard {
	private static long firstTime = 0;
	private static String firstNumber = "";
	private static long secondTime = 0;
	private static String secondNumber = "";
	
	public static void rememberFirst(String number, long time){
		firstNumber = number;
		firstTime = time;
	}
	
	public static void rememberSecond(String number, long time){
		secondNumber = number;
		secondTime = time;
	}
	
	public static boolean isFirstRecent(String number){
		return isRecent(number, firstTime, firstNumber);
	}
	
	public static boolean isSecondRecent(String number){
		return isRecent(number, secondTime, secondNumber);
	}
	
	private static boolean isRecent(String number, long time, String secondNumber){
		// True only for a non-empty number equal to the slot and stored within 10000 ms; an unset
		// slot holds time 0, so it never matches.
		return (System.currentTimeMillis() - time <= 10000) && !TextUtils.isEmpty(number) && number.equals(secondNumber);
	}
}
