/*
 * Comparator that orders CallItemDetail entries newest first by timestamp.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import com.evrovan.valdatra.framework.incoming.CallItemDetail;

import java.util.Comparator;

//时间降序排
public class DateDescComparator implements Comparator{
	@Override
	public int compare(Object obj1, Object obj2) {
		CallItemDetail item1 = (CallItemDetail)obj1;
		CallItemDetail item2 = (CallItemDetail)obj2;
		return compareByDate(item1, item2);
	}
	
	/**
	 * The larger timestamp sorts first: 200 against 100 returns -1, so 200 leads, and equal
	 * timestamps return 0 so a stable sort keeps their order.
	 */
	public int compareByDate(CallItemDetail item1, CallItemDetail item2){
		if(item1.timestamp > item2.timestamp){
			return -1;
		}else if(item1.timestamp < item2.timestamp){
			return 1;
		}else{
			return 0;
		}
	}
}
