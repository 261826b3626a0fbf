/*
 * Adds a content classification, stored in recognType, to a MsgNode. It works either on a single
 * copied message (mergeMode 0) or on several message parts merged into one. For a merge, the
 * constructor may swap a pair of parts, strip bracketed sender tags, and in mode 2 also strip
 * "(n/m)" prefixes. It then joins the bodies, takes the latest date and saves the group through
 * SmsDatabaseHelper. Both constructors end in recognize(), which runs the recognition library once
 * and picks a type code by a fixed order of checks.
 */
package com.dramelix.bean;

import com.dramelix.SmsHelper;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.kernel.CommonRecognSubItem;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.kernel.PeopleRecognizer;
import com.dramelix.kernel.RecResult;
import com.dramelix.util.AdMarker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgNodeEx extends MsgNode {
	private final String tag = "MsgNodeEx";
	/**
	 * Both constructors overwrite this default. 0 means a single message, and any other value
	 * makes recognize() rebuild text from mergedNodes; 2 also strips "(n/m)" prefixes in
	 * buildMergedText.
	 */
	public int mergeMode = 2;
	public int recognType;

	final PeopleRecognizer recognizer = PeopleRecognizer.getInstance();
	/**
	 * Filled by recognize(). A non-null value gives recognType 8, but only when no earlier check
	 * matched.
	 */
	public CommonRecognSubItem[] commonItems = null;
	/**
	 * Copies the fields one by one and leaves mergedNodes null. recognize() must come last because
	 * it reads body, date, address and contactName.
	 */
	public MsgNodeEx(MsgNode msg) {
		this.mergeMode = 0;
		this.msgId = msg.msgId;
		this.threadId = msg.threadId;
		this.mark = msg.mark;
		this.bodyType = msg.bodyType;
		this.folder = msg.folder;
		this.subType = msg.subType;
		this.status = msg.status;
		this.size = msg.size;
		this.date = msg.date;
		this.address = msg.address;
		this.body = msg.body;
		this.contactName = msg.contactName;
		this.parts = msg.parts;
		this.simId = msg.simId;
		recognize();
	}
	/**
	 * nodes must be non-empty and is reordered in place. The first node supplies thread, address,
	 * id, status and SIM. reorderTwoNodes runs before mergedNodes is copied, so the merged body
	 * and saved ids follow the new order.
	 */
	public MsgNodeEx(ArrayList<MsgNode> nodes,int mergeMode) {
		this.mergeMode = mergeMode;
		this.threadId = nodes.get(0).threadId;
		this.address = nodes.get(0).address;
		this.msgId = nodes.get(0).msgId;
		this.status = nodes.get(0).status;
		this.simId = nodes.get(0).simId;
		reorderTwoNodes(nodes);
		this.mergedNodes = new ArrayList<MsgNode>(nodes);
		this.body = buildMergedText();
		this.date = maxTime();
		// This is read after the reorder, so it is the date of whichever part is now first, which
		// may be the original second part.
		long firstDate = nodes.get(0).date;
		recognize();
		// Saves the msgIds of the parts in merge order, the merged body, the latest date and
		// firstDate.
		SmsDatabaseHelper.getDefaultInstance().saveMergeGroupWithFirstDate(threadId, getNodeTypes(), 
	    		   MergedMsgNode.MergeType.SmartMerge, 1, 
	    		   this.date, body,firstDate);
	}
	/**
	 * Acts only on exactly two parts. If the second body ends in '。' or '.', the order is kept.
	 * Otherwise the first part moves to the end when it is more than 10 characters shorter.
	 * Example: lengths 5 and 20 give 5+10<20, so they swap; lengths 10 and 20 give 20<20, which is
	 * false, so they stay.
	 */
	private void reorderTwoNodes(ArrayList<MsgNode> nodes){
		if(nodes.size() == 2){
			MsgNode nodeFirst = nodes.get(0);
			MsgNode nodeSecond = nodes.get(1);
			
			int index = nodeSecond.body.length()-1;
			char ch = ' ';
			// A second body of one character gives index 0 and skips the punctuation test; an
			// empty one gives -1.
			if(index > 0){
				ch = nodeSecond.body.charAt(nodeSecond.body.length()-1);
				if(ch == '。' || ch == '.')
					return;
			}
			
			if(nodeFirst.body.length() + 10 < nodeSecond.body.length()){
				nodes.remove(0);
				nodes.add(nodeFirst);
			}
			
		}
	}
	public ArrayList<MsgNode> mergedNodes;
	/**
	 * Returns the msgId of each merged part, in merge order. It needs mergedNodes, which only the
	 * list constructor sets.
	 */
	public int [] getNodeTypes() {
		int [] types = new int [mergedNodes.size()];
		int i = 0;
		for (MsgNode msgNode : mergedNodes) {
			types[i++] = msgNode.msgId;
		}
		return types;
	}
	
	/**
	 * Stripping below reassigns body on these new objects, so the bodies of the parts in
	 * mergedNodes stay as they were.
	 */
	private ArrayList<MsgNode> copyNodes() {
		ArrayList<MsgNode> nodes = new ArrayList<MsgNode>();
		for (MsgNode msgNode : mergedNodes) {
			nodes.add(new MsgNode(msgNode));
		}
		return nodes;
	}
	
	private String buildMergedText() {
		ArrayList<MsgNode> nodes = copyNodes();
		// Matches a 2-to-10-character name in 【】, [] or 〖〗 brackets, which may be mixed. With
		// MULTILINE, ^ and $ work per line, e.g. "【Shop】Your code" becomes "Your code".
		Pattern companyPat = Pattern.compile("^((\\【|\\[|〖)([\\u4e00-\\u9fa5a-zA-z0-9]{2,10})(〗|\\]|\\】))",
				Pattern.MULTILINE);
		Pattern companyPatEnding = Pattern.compile("((\\【|\\[|〖)([\\u4e00-\\u9fa5a-zA-z0-9]{2,10})(〗|\\]|\\】))$",
				Pattern.MULTILINE);
		for (MsgNode msgNode : nodes) {
			Matcher matcher = companyPat.matcher(msgNode.body);
			if(matcher.find()) {
				if(matcher.groupCount() > 0) {
					String company = matcher.group(1);
					// replace removes every occurrence of the tag text, so the same tag repeated
					// mid-body is removed too.
					msgNode.body = msgNode.body.replace(company, "");
				}
			}
			matcher = companyPatEnding.matcher(msgNode.body);
			if(matcher.find()) {
				if(matcher.groupCount() > 0) {
					String company = matcher.group(1);
					msgNode.body = msgNode.body.replace(company, "");
				}
			}
		}
		
		StringBuilder mergedText = new StringBuilder();
		//去掉1/2样式的前缀
		if (this.mergeMode == 2) {
			// Matches only single digits, in ASCII or full-width brackets, e.g. "(1/2)" or
			// "（2/3）". "(10/12)" stays in the text.
			Pattern numeralPat = Pattern.compile("^((\\(|（)(\\d)/(\\d)(）|\\)))",
					Pattern.MULTILINE);
			for (MsgNode msgNode : nodes) {
				Matcher matcher = numeralPat.matcher(msgNode.body);
				if (matcher.find()) {
					if (matcher.groupCount() > 0) {
						String numeral = matcher.group(1);
						msgNode.body = msgNode.body.replace(numeral, "");
					}
				}
			}
		}

		// Parts are joined with no separator.
		for (MsgNode msgNode : nodes) {
			mergedText.append(msgNode.body);
		}
		return mergedText.toString();
	}

	private long maxTime() {
		// Starts at 0, so only positive dates can win.
		long date = 0;
		for (MsgNode msgNode : mergedNodes) {
			if (msgNode.date > date) {
				date = msgNode.date;
			}
		}
		return date;
	}

	/**
	 * Classifies the message content and stores the result in recognType.
	 */
	public void recognize() {
		String text = body;
		// Merged nodes rebuild the stripped text from mergedNodes. The common recognition below
		// still reads body.
		if (mergeMode != 0) {
			text = buildMergedText();
		}
		
		String preRecognType =  ContentRecognHelper.getInstance().GetPreRecognType(this.contactName, this.address);//取得类型
		commonItems = ContentRecognHelper.getInstance().GetCommonRecogn(body, date, preRecognType);
		
		// One library scan over the listed category codes. The bank, flight and owed-bill checks
		// below all pick from this result list.
		RecResult[] results = recognizer.getLib().GetListWithSTypeByBoxIndex(text, date, 0, "200,100,110,120,11,15");
		// Checks run in this order: railway sender, bank, flight, owed bill, common items, else 0.
		// A railway sender with no train info gets 0 without trying the other checks.
		if (AdMarker.isRailwayNumber(address)) {
			if (recognizer.getTrainInfo(text) != null) {
				recognType = 3; // train ticket
				KpiManager.removeKpiAsyncWithContext(SmsHelper.getAppContext(), "AB1");
			} else {
				recognType = 0;
			}
		} else if (recognizer.getLib().GetBankRecognFromList(results, 0) != null) {
			recognType = 4; // bank
		} else if (recognizer.getLib().GetPlaneRecognFromList(results, 0) != null) {
			recognType = 5; // flight
		} else if (recognizer.getLib().GetOweRecognFromList(results, 0) != null) {
			// contains is a substring test, so a longer address holding one of these numbers also
			// gives 6.
			if (address.contains("10086") || address.contains("10010") || address.contains("10001"))
				recognType = 6; // bill from a carrier number
			else
				recognType = 0;
		} else if (commonItems != null) {
			recognType = 8; // common recognition result
		} else {
			recognType = 0;
		}
	}
}
