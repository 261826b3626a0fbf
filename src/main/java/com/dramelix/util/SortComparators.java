package com.dramelix.util;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.dramelix.bean.IndexedMsg;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;

import java.util.Comparator;

/**
 * Static holders for the Comparator classes used to sort records, messages, contacts and indexed
 * items.
 */
public class SortComparators {

	/**
	 * Sorts InterceptRecord values newest first. A null on the left sorts after a non-null on the
	 * right.
	 */
	public static class ThreadDateDescComparator  implements Comparator<Object>{
		@Override
		public int compare(Object lhs, Object rhs) {
			InterceptRecord l = (InterceptRecord)lhs;
			InterceptRecord r = (InterceptRecord)rhs;
			if (l == null) {
				return 1;
			}
			if (r == null) {
				return -1;
			}

			long l1 = l.date;
			long l2 = r.date;
			// Plain comparisons are used here, not subtraction, so large long dates cannot turn
			// into a wrong int sign.
			if (l1 < l2) {
				return 1;
			}
			if (l1 > l2) {
				return -1;
			}

			return 0;
		}
	}
	
	/**
	 * Sorts MsgNode values by date, oldest first.
	 */
	public static class MsgNodeTimeComparator implements Comparator{
		@Override
		public int compare(Object obj1, Object obj2) {
			MsgNode m1 = (MsgNode) obj1;
			MsgNode m2 = (MsgNode) obj2;
			return compareTime(m1, m2);
		}

		/**
		 * Only the sign of the result should be relied on. Example: dates 2000 and 1500 give a
		 * positive value.
		 */
		public int compareTime(MsgNode m1, MsgNode m2) {
			return Long.compare(m1.date, m2.date);
		}
	}
	
	/**
	 * Sorts MsgNode values by date with the earlier node first. A null on the left returns -1.
	 */
	public static class MsgNodeTimeAscComparator implements Comparator<Object>{
		@Override
		public int compare(Object obj1, Object obj2) {
			MsgNode m1 = (MsgNode) obj1;
			MsgNode m2 = (MsgNode) obj2;
			if (m1 == null) {
				return -1;
			}
			if (m2 == null) {
				return 1;
			}
			if (m1.date > m2.date) {
				return 1;
			}
			if (m1.date < m2.date) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Sorts TelNode values newest date first. A null on the left sorts after a non-null on the
	 * right.
	 */
	public static class TelNodeDateDescComparator implements Comparator<Object>{
		
		@Override
		public int compare(Object obj1, Object obj2) {
			TelNode m1 = (TelNode)obj1;
			TelNode m2 = (TelNode)obj2;
			if (m1 == null) {
				return 1;
			}
			if (m2 == null) {
				return -1;
			}
			// Any exception while reading the dates makes the pair compare equal.
			try {
				long t1 = m1.date;
				long t2 = m2.date;
				if (t1 > t2){
					return -1;
				}
				if (t1 < t2){
					return 1;
				}
				return 0;
			} catch (Exception e) {}
			return 0;
		}
	}
	
	/**
	 * Sorts TelNode values by ascending rank, with ties broken by the latest last-contact time
	 * first.
	 */
	public static class TelNodeRankComparator implements Comparator{
		
		@Override
		public int compare(Object obj1, Object obj2) {
			TelNode node1 = (TelNode) obj1;
			TelNode node2 = (TelNode) obj2;
			return compareRank(node1,node2);
		}
		//rank值越小越靠前；rank相同时，时间越晚越靠前
		public int compareRank(TelNode t1,TelNode t2){
			// ret is 1 on every path that uses it, so it stands for "left sorts after right".
			int ret = 1;
			if (t1 == null) {
				return ret;
			}else if(t2 == null){
				return -1;
			}
			
			// Each node is passed to its own getRank, so the rank comes from that node.
			int rank1 = t1.getRank(t1);
			int rank2 = t2.getRank(t2);
			if (rank1 < rank2) 
				return -1;
			else if (rank1 > rank2)
				return ret;
			else{
				long d1 = t1.getLastTime();
				long d2 = t2.getLastTime();
				if (d1 > d2) 
					return -1;
				else if (d1 < d2)
					return ret;
				else{
					return 0;
				}
			}
		}
	}
	
	/**
	 * Sorts TelNode values by lowercase pinyin. When a Chinese name and a non-Chinese name share a
	 * first letter, the non-Chinese name comes first.
	 */
	public static class TelNameComparator implements Comparator{
		
		@Override
		public int compare(Object obj1, Object obj2) {
			TelNode node1 = (TelNode)obj1;
			TelNode node2 = (TelNode)obj2;
			return compareNodes(node1,node2);
		}
		
		public int compareNodes(TelNode n1,TelNode n2) {
			// A missing node or empty pinyin makes the pair compare equal, which leaves such
			// entries where the sort puts them.
			if (n1 == null || n2 == null || TextUtils.isEmpty(n1.pinyin) || TextUtils.isEmpty(n2.pinyin)) {
	            return 0;
	        }
			boolean isChinese1 = AppUtil.isChineseChar(n1.name);
			boolean isChinese2 = AppUtil.isChineseChar(n2.name);
			char firstChar1 = n1.pinyin.toLowerCase().charAt(0);
			char firstChar2 = n2.pinyin.toLowerCase().charAt(0);
			
			// When both names are Chinese, or both are not, the ordering is plain lowercase
			// pinyin.
			if (isChinese1 && isChinese2 || !isChinese1 && !isChinese2) {
				return n1.pinyin.toLowerCase().compareTo(n2.pinyin.toLowerCase());
			}else{
				// The mixed-script tie rule applies only when the first pinyin letters match.
				// Otherwise pinyin order decides.
				if (firstChar1 == firstChar2) {
					if(!isChinese1 && isChinese2){
						return -1;
					}else if(isChinese1 && !isChinese2){
						return 1;
					}
				}
				return n1.pinyin.toLowerCase().compareTo(n2.pinyin.toLowerCase());
			}
		}
	}
	
	/**
	 * Follows the same ordering rules as TelNameComparator, applied to ContactInfo name and
	 * pinyin.
	 */
	public static class ContactPinyinComparator implements Comparator{
		
		@Override
		public int compare(Object obj1, Object obj2) {
			ContactInfo info1 = (ContactInfo)obj1;
			ContactInfo info2 = (ContactInfo)obj2;
			return compareContacts(info1,info2);
		}
		
		public int compareContacts(ContactInfo info1,ContactInfo info2) {
			// Null contacts or empty pinyin compare equal, as in TelNameComparator.
			if (info1 == null || info2 == null || TextUtils.isEmpty(info1.getPinyin()) || TextUtils.isEmpty(info2.getPinyin())) {
	            return 0;
	        }
			boolean isChinese1 = AppUtil.isChineseChar(info1.getName());
			boolean isChinese2 = AppUtil.isChineseChar(info2.getName());
			char firstChar1 = info1.getPinyin().toLowerCase().charAt(0);
			char firstChar2 = info2.getPinyin().toLowerCase().charAt(0);
			
			//按拼音排序；中文名与非中文名首字母相同时，非中文名在前
			if (isChinese1 && isChinese2 || !isChinese1 && !isChinese2) {
				return info1.getPinyin().toLowerCase().compareTo(info2.getPinyin().toLowerCase());
			}else{
				if (firstChar1 == firstChar2) {
					if(!isChinese1 && isChinese2){
						return -1;
					}else if(isChinese1 && !isChinese2){
						return 1;
					}
				}
				return info1.getPinyin().toLowerCase().compareTo(info2.getPinyin().toLowerCase());
			}
		}
	}
	
	/**
	 * Sorts IndexedMsg values by ascending priority, then by ascending index.
	 */
	public static class IndexedItemComparator implements Comparator{

		@Override
		public int compare(Object obj1, Object obj2) {
			IndexedMsg lhs = (IndexedMsg) obj1;
			IndexedMsg rhs = (IndexedMsg) obj2;
			return compareIndexed(lhs, rhs);
		}
		
		public int compareIndexed(IndexedMsg lhs, IndexedMsg rhs) {
			// Both values are int differences, so priority and index are expected to stay small
			// enough not to overflow.
			return (rhs.priority != lhs.priority) ? (lhs.priority - rhs.priority) : (lhs.index - rhs.index);
		}
	}
	
	/**
	 * Sorts IndexedMsg values by the date of their wrapped message, oldest first. The long
	 * dates are compared directly.
	 */
	public static class IndexedItemTimeComparator implements Comparator{
		@Override
		public int compare(Object obj1, Object obj2) {
			IndexedMsg lhs = (IndexedMsg) obj1;
			IndexedMsg rhs = (IndexedMsg) obj2;
			return compareIndexedTime(lhs, rhs);
		}
		
		public int compareIndexedTime(IndexedMsg lhs, IndexedMsg rhs) {
			return Long.compare(lhs.node.date, rhs.node.date);
		}
		
	}
	
}
