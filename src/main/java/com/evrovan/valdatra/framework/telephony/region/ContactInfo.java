/*
 * Holds one contact's id, name, company, numbers, last call time and call type in public mutable
 * fields with accessors. Numbers grow by copying the array one slot at a time. getPinyin returns a
 * string derived from the name's first character.
 */
package com.evrovan.valdatra.framework.telephony.region;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.Native;
import java.util.Arrays;
import com.dramelix.util.AppUtil;

public class ContactInfo {
	public int contactId;
	public long lastCallTime;
	public String name;
	public String company;
	/**
	 * -100 unless set otherwise.
	 */
	public int photoId = -100;
	/**
	 * Starts empty so addNumber can copy it directly.
	 */
	public String[] numbers = new String[0];
	public int callType;

	public ContactInfo() {
	}

	public ContactInfo(int id, String name, long lastCallTime, String number) {
		contactId = id;
		this.name = name;
		this.lastCallTime = lastCallTime;
		addNumber(number);
	}

	public ContactInfo(int id, String name, long lastCallTime, String number,
			int callType) {
		contactId = id;
		this.name = name;
		this.lastCallTime = lastCallTime;
		this.callType = callType;
		addNumber(number);
	}

	public ContactInfo(int id, String name, long lastCallTime,
			String[] numbers) {
		contactId = id;
		this.name = name;
		this.lastCallTime = lastCallTime;
		// Keeps the caller's array reference, which may be null; getNumberCount then gives 0.
		this.numbers = numbers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * A null or empty name gives "". If AppUtil.isChineseChar accepts the first character,
	 * Native.b's result for it is returned; a leading '，' gives "#"; any other name is returned
	 * whole.
	 */
	public String getPinyin() {
		if(TextUtils.isEmpty(name)){
			return "";
		}else{
			String head = name.substring(0, 1);
			if(AppUtil.isChineseChar(head)){
				return Native.b(head);
			}else if(head.equals("，")){
				return "#";
			}
			return name;
		}
	}

	public String[] getNumbers() {
		return numbers;
	}

	public int getNumberCount() {
		if (numbers != null)
			return numbers.length;
		return 0;
	}

	/**
	 * Null or empty numbers are ignored. Each add allocates a new array one longer, so two numbers
	 * become three.
	 */
	public void addNumber(String num) {
		if (!TextUtils.isEmpty(num)) {
			int count = numbers.length;
			numbers = Arrays.copyOf(numbers, count + 1);
			numbers[count] = num;
		}
	}

	public int getContactId() {
		return contactId;
	}

	public void setNumbers(String[] numbers) {
		this.numbers = numbers;
	}

	public long getLastCallTime() {
		return lastCallTime;
	}

	public void setLastCallTime(long lastCallTime) {
		this.lastCallTime = lastCallTime;
	}

	public int getCallType() {
		return callType;
	}

}
