/*
 * Static tables that pair integer bit masks with string tags, filled once by the static block when
 * the class loads.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.util.Pair;

import java.util.ArrayList;

public class CallTypeTable {
	
	/**
	 * A shared zero-length array, so it can be returned with no allocation and has no elements to
	 * change.
	 */
	public static final int[] emptyIds = new int[] {};
	
	/**
	 * Both lists are public, static and mutable, and their entries keep the insertion order of the
	 * static block below.
	 */
	public static final ArrayList<Pair<Integer, String>> reservedTags = new ArrayList<Pair<Integer, String>>();
	public static final ArrayList<Pair<Integer, String>> flagTags = new ArrayList<Pair<Integer, String>>();
	static {
		reservedTags.add(new Pair<Integer, String>(0x00001000, ""));
		
		// Each flag mask is a distinct single bit, so masks can be combined with OR and tested
		// with AND; the last mask is the same as the one in reservedTags, and several tags are
		// empty strings.
		flagTags.add(new Pair<Integer, String>(0x00000001, ""));
		flagTags.add(new Pair<Integer, String>(0x00000002, "lNum_C"));
		flagTags.add(new Pair<Integer, String>(0x00000004, "lNumAdd_C"));
		flagTags.add(new Pair<Integer, String>(0x00000008, ""));
		flagTags.add(new Pair<Integer, String>(0x00000010, ""));
		flagTags.add(new Pair<Integer, String>(0x00000020, ""));
		flagTags.add(new Pair<Integer, String>(0x00000040, ""));
		flagTags.add(new Pair<Integer, String>(0x00000080, "offiCall_C"));
		flagTags.add(new Pair<Integer, String>(0x00000100, ""));
		flagTags.add(new Pair<Integer, String>(0x00001000, ""));
	}
	
}
