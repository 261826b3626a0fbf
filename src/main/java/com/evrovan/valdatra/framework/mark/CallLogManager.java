/*
 * Contract for keeping mark log entries and per-number call log groups. Groups are looked up by a
 * string number or by a PhoneNumberInfo, and registered CallLogListener instances are notified of
 * state and count changes.
 */
package com.evrovan.valdatra.framework.mark;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记日志管理
 *
 */
public interface CallLogManager {
	
	/**
	* 查找匹配号码组是否存在
	*/
	boolean containsNumber(String number);
	
	CallLogGroup findGroup(PhoneNumberInfo number);
	
	void removeGroup(PhoneNumberInfo number);
	
	List<MarkTag> getEntries(int order);
	
	/**
	* 添加标记日志
	*/
	void addEntry(MarkTag entry);
	
	/**
	* 添加标记记录
	*/
	void addRecord(String number, String dispName, int type, boolean markedOnBlack, int numberType, 
			String label, String location, String markInfo, CallLogListener listener, int orderLevel);
	
	/**
	* 添加记录状态监听
	*/
	void addListener(CallLogListener listener);
	
	void deleteNumber(String number);
	
	//清空日志管理
	void clear();
	
	boolean exists(String number);
	
	int count();
	
	int countByNumber(String sanpshotKey);
	
	ArrayList<CallLogGroup> getGroups();
}
