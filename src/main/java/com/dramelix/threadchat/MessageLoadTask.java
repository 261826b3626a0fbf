/*
 * Loads one chat thread's messages on a worker thread and posts the results to a Handler as
 * messages 100 (items), 101 (draft), 102 (counts) and, if requested, 103. A Builder collects the
 * parameters, and the constructor derives the load mode and message limit from them. For travel
 * threads, run goes through loadRecentSms. Otherwise it goes through loadMergedNodes, which
 * applies saved groups, mergeSerialNodes and recognizeContent. When mergeEnabled is set, the load
 * also queries and dedupes call log entries. Separators are added last. The static time-range
 * fields are shared by all instances: each load's message dates bound the next call-log query.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.SmsHelper;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MergedMsgNode.MergeSnapshot;
import com.dramelix.bean.MergedMsgNode.MergeType;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.RecipNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.service.MsgService;
import com.dramelix.util.AdMarker;
import com.dramelix.util.ListLoadHelper.LoadCounter;
import com.dramelix.util.ListLoadHelper.LoadFlags;
import com.dramelix.util.MsgDb;
import com.dramelix.util.MultipartSmsUtil;
import com.dramelix.vr.BankCardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MessageLoadTask implements Runnable {

	/**
	 * Setter names do not match the Builder fields they write. For example, setTargetMsgId stores
	 * a message id that indexOfMatch later searches for.
	 */
	static class Builder {
		private final Context type;
		private final Handler handler;
		private final boolean openChat;
		private final ChatThread threadInfo;
		private final int threadId;
		private final int contactId;
		private final String sourceName;
		private final String address;
		private final long beforeTime;
		private final ArrayList<MsgNode> extraNodes;
		private SearchDirection loadMode = SearchDirection.Backwards;
		private boolean loadAll = true;
		private int searchLimit = 0;
		private boolean useLimit = true;
		private boolean mergeEnabled = false;

		Builder(Context type, Handler handler, ChatThread threadInfo, int threadId, int contactId, String sourceName, String address, boolean openChat, long beforeTime, ArrayList<MsgNode> lastNodes) {
			this.type = type;
			this.handler = handler;
			this.threadInfo = threadInfo;
			this.threadId = threadId;
			this.contactId = contactId;
			this.sourceName = sourceName;
			this.address = address;
			this.openChat = openChat;
			this.beforeTime = beforeTime;
			this.extraNodes = lastNodes;
		}

		Builder setLoadDraft(boolean flag) {
			this.loadAll = flag;
			return this;
		}

		Builder setDirection(SearchDirection mode) {
			this.loadMode = mode;
			return this;
		}

		Builder setTargetMsgId(int searchType) {
			this.searchLimit = searchType;
			return this;
		}

		Builder setLoadRecognition(boolean useLimit) {
			this.useLimit = useLimit;
			return this;
		}

		Builder setLoadAll(boolean enabled) {
			this.mergeEnabled = enabled;
			return this;
		}

		MessageLoadTask build() {
			return new MessageLoadTask(this);
		}
	}

	private MessageLoadTask(Builder builder) {
		context = builder.type;
		handler = builder.handler;
		openChatMode = builder.openChat;
		threadInfo = builder.threadInfo;
		threadId = builder.threadId;
		contactId = builder.contactId;
		sourceName = builder.sourceName;
		address = builder.address;
		searchLimit = builder.searchLimit;
		// notifyUpdate comes from Builder.mergeEnabled (setLoadAll) and only controls whether
		// message 103 is sent after the counts.
		notifyUpdate = builder.mergeEnabled;

		// 加载方式的设置顺序，有依赖关系，不要调换
		if (openChatMode && searchLimit > 0)
			loadMode = SearchDirection.SearchMode;
		else
			loadMode = builder.loadMode;

		// Builder.loadAll (setLoadDraft) feeds useLimit here, and Builder.useLimit
		// (setLoadRecognition) feeds mergeEnabled below; the field names do not match the setters.
		useLimit = builder.loadAll;

		// A search load or an unlimited load reads every message; otherwise a page is capped at 15
		// messages.
		if (loadMode == SearchDirection.SearchMode)
			maxCount = Integer.MAX_VALUE;
		else if (useLimit)
			maxCount = 15;
		else
			maxCount = Integer.MAX_VALUE;

		mergeEnabled = builder.useLimit;
		beforeTime = builder.beforeTime;
		extraNodes = builder.extraNodes;

		messageStore = SmsDatabaseHelper.getInstance(context);
	}

	private final Context context;
	private final Handler handler;
	private final boolean openChatMode;
	private final ChatThread threadInfo;
	private final int threadId;
	private final int contactId;
	private final String sourceName;
	private final String address;
	private final SearchDirection loadMode;
	private final int searchLimit;
	private final int maxCount;
	private final long beforeTime;
	private final boolean useLimit;
	private final boolean notifyUpdate;
	private final boolean mergeEnabled;

	private final ArrayList<MsgNode> extraNodes;
	private final SmsDatabaseHelper messageStore;
	private LoadFlags loadFlags = new LoadFlags(false);

	private MsgNode draftNode = null;
	private int callLogCount = 0;
	private int unreadCount = 0;
	private int separatorCount = 0;

	/**
	 * Shared by every task in the process. rangeStart and rangeEnd bound the call-log query, and
	 * previousRangeStart carries one load's start into the next Backwards load.
	 */
	private static long previousRangeStart = 0;
	private static long rangeStart = 0;
	private static long rangeEnd = Long.MAX_VALUE;

	@Override
	public void run() {
		LoadCounter loadCounter = new LoadCounter(Long.MAX_VALUE);
		ArrayList<ThreadItem> threadItems = null;
		ArrayList<MsgNode> groupedItems = new ArrayList<MsgNode>(5);

		// Travel threads skip saved groups, call logs and separators, so callLogCount and
		// separatorCount stay 0.
		if (threadInfo.isTravel()) {
			threadItems = loadRecentSms();
		} else
			// 读取属于该线程的短信
			if (mergeEnabled) {
				// 读取属于该线程的短信。并返回合并短信列表
				ArrayList<MergedMsgNode> msgNodes = loadMergedNodes(loadCounter, groupedItems);
				// 更新加载短信范围
				updateTimeRange(msgNodes);
				// 读取通话记录
				ArrayList<ThreadListItem> callLogs = queryCallLogs();
				// Saved only after the call-log query, so the next Backwards load's rangeEnd is
				// this load's start.
				previousRangeStart = rangeStart;

				callLogCount = callLogs.size();
				threadItems = new ArrayList<ThreadItem>();

				// 将会话列表和通话记录合并
				threadItems.addAll(msgNodes);
				threadItems.addAll(callLogs);

				// 按时间排序
				Collections.sort(threadItems);

				// 去除重复的通话记录
				removeDuplicateCalls(threadItems);

				// 加入分割标记
				addSeparators(threadItems);
			} else {
				ArrayList<MergedMsgNode> msgNodes = loadMergedNodes(loadCounter, groupedItems);
				threadItems = new ArrayList<ThreadItem>();
				threadItems.addAll(msgNodes);
				// 按时间排序
				Collections.sort(threadItems);
				// 加入分割标记
				addSeparators(threadItems);
				callLogCount = 0;
			}

		Message threadMessage = handler.obtainMessage(100);
		LoadResult adEntity = new LoadResult(openChatMode, loadMode, groupedItems, threadItems, loadFlags.value, loadCounter.value);
		threadMessage.obj = adEntity;

		// 定位到搜索结果
		if (openChatMode) {
			adEntity.position = -1;
			if (searchLimit > 0) {
				// The position is taken from the final list, separators included, and is -1 when
				// no selectable item holds the id.
				adEntity.position = indexOfMatch(threadItems, searchLimit);
			}
		}

		handler.sendMessage(threadMessage);

		// 显示草稿，不显示特殊图标短信的草稿信息
		if (openChatMode && !threadInfo.isSpecial()) {
			// draftNode may already have been set by a loader; it is re-read from MsgDb only when
			// missing or empty.
			if (draftNode == null || TextUtils.isEmpty(draftNode.body))
				draftNode = MsgDb.loadDraft(threadId);

			if (draftNode != null && draftNode.body != null) {
				handler.sendMessage(handler.obtainMessage(101, draftNode));
			}
		}

		// 通话记录数、未读数、分割数
		Message updateMessage = handler.obtainMessage(102, callLogCount, unreadCount);
		updateMessage.obj = separatorCount;

		handler.sendMessage(updateMessage);
		if (notifyUpdate) {
			handler.sendMessage(handler.obtainMessage(103));
		}

		// Marks the thread's node ids as open and starts ChatService with the thread and contact
		// ids.
		if (openChatMode) {
			MsgService msgService = ServiceLocator.getInstance().get(MsgService.class);
			msgService.updateOpenThreads(threadInfo.getNodeIds());
			Intent intent = new Intent("Kpi_OpenChat");
			intent.setClass(context, ChatService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ThreadId", threadId);
			bundle.putInt("ContactId", contactId);
			intent.putExtras(bundle);
			context.startService(intent);
		}
	}

	/**
	 * Reads every message of the thread and sets loadFlags.value to true. Messages with the same
	 * text body are folded into one node instead of using saved groups.
	 */
	private ArrayList<ThreadItem> loadRecentSms() {
		List<MsgNode> nodes = MsgDb.loadThreadMessages(context,
				threadId, true);

		loadFlags.value = true;
		ArrayList<ThreadItem> threadItems = new ArrayList<ThreadItem>();
		if (nodes == null || nodes.size() == 0)
			return threadItems;

		int id;
		ArrayList<RecipNode> recips = threadInfo.getRecipNodes();
		Map<String, String> recipMap = new HashMap<String, String>();
		if (recips != null) {
			for (RecipNode recip : recips) {
				recipMap.put(recip.address, recip.name);
			}
		}
		// When several recipients match an address, the last match wins. Without a match, the
		// address itself is used as the name.
		for (MsgNode node : nodes) {
			if (recips != null) {
				for (RecipNode recip : recips) {
					if (PhoneNumberUtils.compare(node.address,
							recip.address)) {
						node.contactName = recip.name;

					}
				}
			}
			if (node.contactName == null) {
				node.contactName = node.address;
			}
		}
		int[] todoIds = messageStore.getTodoMsgIds(threadId);
		// Sorted because membership is tested with binarySearch below.
		Arrays.sort(todoIds);

		ArrayList<MergedMsgNode> tmpNodes = new ArrayList<MergedMsgNode>();
		Map<String, MergedMsgNode> mapNodes = new HashMap<String, MergedMsgNode>();
		for (MsgNode node : nodes) {
			boolean hasTodo = false;
			// A draft is kept only in open chat mode and never listed.
			if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT) {
				if (openChatMode)
					draftNode = node;
				continue;
			}

			// Messages with a non-zero bodyType are never folded.
			if (node.bodyType != 0) {
				tmpNodes.add(new MergedMsgNode(node, false));
				continue;
			}
			id = Arrays.binarySearch(todoIds, node.msgId);
			if (id >= 0) {
				hasTodo = true;
			}
			// The first node seen for a body absorbs later inbox, sent, outbox or queued messages
			// with that same body. For example, three inbox messages "OK" become one node holding
			// three.
			MergedMsgNode lastNode = mapNodes.get(node.body);
			if (lastNode == null) {
				MergedMsgNode mergedNode;
				if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED)
					mergedNode = new MergedMsgNode(node, hasTodo, false);
				else
					mergedNode = new MergedMsgNode(node, hasTodo, true);
				tmpNodes.add(mergedNode);
				// Failed nodes always stand alone and are never registered as merge targets, so
				// later equal bodies start a new node.
				if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED)
					continue;
				mapNodes.put(node.body, mergedNode);

			} else if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX
					|| node.status == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
				lastNode.addNode(node, hasTodo);
			} else if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_SENT || node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
				lastNode.addNode(node, hasTodo);
			} else if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
				MergedMsgNode mergedNode = new MergedMsgNode(node, hasTodo,
						false);

				tmpNodes.add(mergedNode);
				continue;
			}

		}

		threadItems = new ArrayList<ThreadItem>();
		threadItems.addAll(tmpNodes);
		return threadItems;
	}

	@SuppressLint("UseSparseArrays")
	private ArrayList<MergedMsgNode> loadMergedNodes(LoadCounter loadCounter, ArrayList<MsgNode> groupedItems) {
		ArrayList<MergedMsgNode> mergedNodes;

		// 读取所有属于该线程的短信
		ArrayList<MsgNode> msgNodes = MsgDb.loadMessages(context,
				threadInfo.getNodeIds(), beforeTime, maxCount,
				1000, loadFlags, loadCounter, false);

		if (msgNodes.size() == 0) {
			mergedNodes = new ArrayList<MergedMsgNode>();
		} else {
			ArrayList<MergedMsgNode> nodes = new ArrayList<MergedMsgNode>(msgNodes.size());
			
			// 创建临时哈希表，用于合并短信查询
			HashMap<Integer, MsgNode> context = new HashMap<Integer, MsgNode>();
			for (MsgNode node : msgNodes) {
				if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT) {
					if (openChatMode)
						draftNode = node;
				} else {
					context.put(node.msgId, node);
				}

				// Drafts and extra nodes are counted here too whenever their bodyType is 1.
				if (node.bodyType == 1)
					unreadCount++;
			}
			// The map now holds every message, so the list is no longer needed.
			msgNodes.clear();

			if (extraNodes != null) {
				for (MsgNode node : extraNodes) {
					context.put(node.msgId, node);
					if (node.bodyType == 1)
						unreadCount++;
				}
			}

			// 获取待办短信列表
			int[] threadNodeIds = threadInfo.getNodeIds();
			int[] todoIds = messageStore.getTodoMsgIdsByThreads(threadNodeIds);
			Arrays.sort(todoIds);

			List<MergeSnapshot> groupIds = messageStore
					.getMergedGroups(threadId);
			for (MergeSnapshot groupIdArray : groupIds) {
				MergedMsgNode merged = new MergedMsgNode();
				merged.setMergeType(groupIdArray.getMergeType());
				int loadedCount = 0;
				for (int groupId : groupIdArray.getIndexes()) {
					MsgNode one = context.get(groupId);
					// A group stops at the first id that is not loaded or is already merged; a
					// partly filled group is discarded below, and its members stay in the map,
					// so they are listed individually.
					if (one == null || one instanceof MergedMsgNode) 
						break; // 暂不考虑合并可回类型

					boolean hasTodo = Arrays.binarySearch(todoIds, groupId) >= 0;
					merged.addNode(one, hasTodo);
					loadedCount++;
				}
				// Only a fully loaded group removes its ids from the map. For example, group
				// {10,11,12} with 12 unloaded is discarded, and 10 and 11 are listed alone.
				if (loadedCount == groupIdArray.getIndexes().length) {
					for (int groupId : groupIdArray.getIndexes())
						context.remove(groupId);
					nodes.add(merged);
				}
			}
			
			// 将剩余项添加到列表中
			for (MsgNode node : context.values()) {
				MergedMsgNode merged;
				// Entries from extraNodes may already be MergedMsgNode instances, and those are
				// reused as they are.
				if(node instanceof MergedMsgNode)
				{
					merged = (MergedMsgNode)node;					
				}
				else
				{
					boolean hasTodo = Arrays.binarySearch(todoIds, node.msgId) >= 0;
					merged = new MergedMsgNode(node, hasTodo);
				}
				nodes.add(merged);
			}

			Collections.sort(nodes); // 按时间排序
			mergeSerialNodes(nodes); // 合并连续短信
			int itemSize = nodes.size();

			// This applies when loadFlags.value, as set by MsgDb.loadMessages, is false and more
			// than five items exist. In Backwards mode, the first five sorted items are flattened
			// into groupedItems and only the rest are returned.
			if (!loadFlags.value && itemSize > 5) {
				switch (loadMode) {
				case SearchMode: {
					mergedNodes = nodes;
					break;
				}
				case Backwards: {
					// 前5项收入 groupedItems，其余作为列表项返回
					for (int i = 0; i < 5; i++) {
						nodes.get(i).collectNodes(groupedItems);
					}
					mergedNodes = new ArrayList<MergedMsgNode>(itemSize);
					for (int itemIndex = 5; itemIndex < itemSize; itemIndex++) {
						mergedNodes.add(nodes.get(itemIndex));
					}
					break;
				}
				default:
					mergedNodes = nodes;
					break;
				}
			} else {
				mergedNodes = nodes;
			}

			// Recognition runs only on the returned items, not on those moved into groupedItems.
			recognizeContent(mergedNodes);
		}
		return mergedNodes;
	}

	/**
	 * In special threads only, an address label is inserted before each message item and counted.
	 * For example, [msg, call, msg] becomes [label, msg, call, label, msg] with separatorCount 2.
	 */
	private void addSeparators(ArrayList<ThreadItem> threadItems) {

		int count = threadItems.size();
		ArrayList<ThreadItem> appendItems;
		if (threadInfo.isSpecial() && count > 0) {
			appendItems = new ArrayList<ThreadItem>(count * 2 + 1);
			for (ThreadItem item : threadItems) {
				if (item.isMessage()) {
					appendItems.add(new TextThreadItem(item.getAddress()));
					separatorCount++;
				}
				appendItems.add(item);
			}

			threadItems.clear();
			threadItems.ensureCapacity(appendItems.size() + 1);
			threadItems.addAll(appendItems.subList(0, appendItems.size()));
		}
	}

	/**
	 * parseCounter yields a part number and a part total. When all parts 1..total of one multipart
	 * message lie within the window after the current item, they are merged in part order into a
	 * new node at part 1's position. The other parts are removed.
	 */
	private void mergeSerialNodes(ArrayList<MergedMsgNode> cache) {
		// 合并连续短信
		long serialMergeTime = messageStore.getThreadAddonTime(threadId,
				MsgAction.SerialMerge);
		long serialMergeNewTime = serialMergeTime;
		for (int i = 0; i < cache.size(); i++) {
			MergedMsgNode curNode = cache.get(i);
			Pair<Integer, Integer> curMark = MultipartSmsUtil.parseCounter(curNode.body);
			if (curMark == null) {
				continue;
			}
			if (curNode.isMultiple()) {// 本帖短信内容有折叠，其他短信不能再合并
				continue;
			}
			TreeMap<Integer, MergedMsgNode> serialNodes = new TreeMap<Integer, MergedMsgNode>();
			serialNodes.put(curMark.first, curNode);
			int mark = -1;
			ArrayList<Integer> list = new ArrayList<Integer>();
			if (curMark.first == 1) {// 发现第一个连续段
				mark = i;
			} else {
				list.add(i); // 标注为删除节点
			}
			for (int j = i + 1; j < cache.size(); j++) {
				// Only the next total-1 positions are searched, e.g. total 3 at i=5 checks j=6 and
				// j=7.
				if (j < i + curMark.second) {
					MergedMsgNode nextNode = cache.get(j);
					if (MultipartSmsUtil.canMergeMerged(curNode, nextNode)) {
						if (nextNode.isMultiple())// 本帖短信内容有折叠，其他短信不能再合并
						{
							continue;
						}

						Pair<Integer, Integer> nextMark = MultipartSmsUtil
								.parseCounter(nextNode.body);
						if (nextMark != null
								&& nextMark.second == curMark.second) {
							if (nextMark.first == 1) {// 发现第一个连续段
								serialNodes.put(nextMark.first, nextNode);
								mark = j;
							} else if (nextMark.first > 1) {// 发现连续段，作删除标记
								serialNodes.put(nextMark.first, nextNode);
								list.add(j);
							}
						}
					}
				} else {
					break;
				}
			}

			// The TreeMap is keyed by part number, so a repeated part overwrites the earlier one
			// and does not raise the count.
			if (serialNodes.size() == curMark.second) {// 短信已经连完了
				MergedMsgNode mergedNode = new MergedMsgNode();
				for (MergedMsgNode node : serialNodes.values()) {
					mergedNode.mergeWith(context, threadId, node,
							MergeType.SmartMerge);
					if (node.date > serialMergeNewTime) {
						serialMergeNewTime = node.date;
					}
				}
				// Trace: part 2 at i=2, part 1 at j=3 and part 3 at j=4 give mark=3 and list
				// {2,4}. The merged node is set at 3, then removals at 4 and 2 leave it at index
				// 2.
				cache.set(mark, mergedNode);
				// 删除node
				for (int j = list.size() - 1; j >= 0; j--) {
					// Removing from the back keeps the earlier recorded indexes valid.
					cache.remove(list.get(j).intValue());
				}
				if (!cache.get(i).isMultiple())
					i--;
			}
		}

		// 商户智能合并时间更新
		if (serialMergeNewTime > serialMergeTime) {
			Intent intent = new Intent("Update_Ops_Time");
			intent.setClass(context, ChatService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ThreadId", threadId);
			bundle.putSerializable("OpsType",
					MsgAction.SerialMerge);
			bundle.putLong("SerialMergeTime", serialMergeNewTime);
			intent.putExtras(bundle);
			context.startService(intent);
		}
	}

	/**
	 * Strips shared prefixes and marks ads when the thread has an ad node id. It then fills
	 * recognition results for selectable items and records bank transactions found in inbox
	 * messages into the BankCardManager singleton.
	 */
	private void recognizeContent(ArrayList<MergedMsgNode> nodes) {
		// 消除相同的前缀
		for (MergedMsgNode node : nodes) {
			node.stripSharedPrefix();
		}
		// 处理广告
		int nodeId = threadInfo.findAdNodeId();
		if (nodeId > 0) {
			AdMarker.recognizeBatch(context, nodeId, nodes);
		}

		ContentRecognHelper crh = ContentRecognHelper
				.getInstance(SmsHelper.getAppContext());

		// 内容识别
		BankCardManager transList = BankCardManager.getInstance();
		// Opening a chat clears transactions collected by earlier loads.
		if (openChatMode)
			transList.clear();

		String bank = threadInfo.getBankName();
		boolean hasBankInfo = !TextUtils.isEmpty(bank);

		boolean is220Service = threadInfo.isCarrierService();

		// //判断是否为旅游垂直号码
		boolean isTravel = threadInfo.isTravelSender();
		// 判断是否为广告垂直号码
		boolean isAd = threadInfo.isAdSender();

		// Builds a comma-separated list of codes; for example, a carrier thread with a bank name
		// yields "7,15,200".
		StringBuilder recognSet = new StringBuilder("7");
		if (is220Service) {
			recognSet.append(",").append("15");
		}
		if (hasBankInfo)
			recognSet.append(",").append("200");

		if (isTravel) {
			recognSet.append(",").append("11");
		}
		if ((sourceName != null) && sourceName.equals("\u641c\u6613\u8d37")){
			recognSet.append(",").append("19");
		}

		for (MergedMsgNode node : nodes) {
			if (node.isSelectable()) {
				String recognCat = crh.GetPreRecognType(sourceName, node.address);
				String smsRecognSet = recognSet.toString();

				// Only inbox messages get the full code set; other messages get "7" with category
				// "0".
				if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
					
					ChatUiHelper.fillRecognResults(crh, node,
							smsRecognSet, recognCat, isAd);
					// 银行交易记录
					if (node.bankRecogn != null) {
						transList.addTransaction(node.bankRecogn, bank,
								node.body, node.date);
					}
				} else {
					String onlyLongNumSet = "7";
					ChatUiHelper.fillRecognResults(crh, node,
							onlyLongNumSet, String.valueOf(0),isAd);
				}
			}
		}
		// The transaction list is frozen when loadFlags.value is true.
		if (loadFlags.value)
			transList.freeze();// 加载初始短信时冻结
	}

	//查询通话记录	
	private ArrayList<ThreadListItem> queryCallLogs() {
	    ArrayList<ThreadListItem> callLogs = null;
		callLogs = new ArrayList<ThreadListItem>();
		String callLogAddr = "";
		String callLogAddrValue = "";
		int callLogAddrLength = 0;
		if (address != null) {
			callLogAddr = address.replaceAll(" ", "");
			callLogAddrLength = address.length();
		}
		if (callLogAddrLength != 0) {
			// An address longer than 7 characters is matched by the last 7 characters of the
			// address as given; a shorter one uses the space-stripped form.
			if (callLogAddrLength > 7) {
				callLogAddrValue = address.substring(callLogAddrLength - 7);
			} else {
				callLogAddrValue = callLogAddr;
			}
			Cursor cursor = null;
			String[] projection = new String[] { CallLog.Calls.NUMBER,
					CallLog.Calls.DATE, CallLog.Calls.TYPE,
					CallLog.Calls.DURATION };
			String strWhere = CallLog.Calls.NUMBER + " LIKE ? and "
					+ CallLog.Calls.DATE + ">"
					+ rangeStart + " and " + CallLog.Calls.DATE + "<"
					+ rangeEnd;
			String[] selectionArgs = new String[] { "%" + callLogAddrValue };
			String sortOrder = CallLog.Calls.DATE + " ASC";
			try {
				cursor = context.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, projection, strWhere, selectionArgs,
						sortOrder);
				if (cursor != null) {

					while (cursor.moveToNext()) {
						String number = cursor.getString(0);
						if (PhoneNumberUtils.compare(address, number)) {
							long date = cursor.getLong(1);
							int type = cursor.getInt(2);
							long duration = cursor.getLong(3);
							callLogs.add(new ThreadListItem(date, type, duration));
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return callLogs;
	}

	/**
	 * Takes the first and last item dates as the range; an empty list means an unbounded range. In
	 * Backwards mode, the end becomes unbounded in open chat mode. Otherwise it becomes the
	 * previous load's start, covering calls between this page and the one shown before.
	 */
	private void updateTimeRange(List<MergedMsgNode> threadItems) {
		int itemCount = threadItems.size();
		if (itemCount == 0) {
			rangeStart = 0;
			rangeEnd = Long.MAX_VALUE;
		} else {
			rangeStart = threadItems.get(0).date;
			rangeEnd = threadItems.get(itemCount - 1).date;
			switch (loadMode) {
			case Backwards:
				if (openChatMode)
					rangeEnd = Long.MAX_VALUE;
				else
					rangeEnd = previousRangeStart;
				break;
			}
		}
	}

	//删除重复的通话记录
	private void removeDuplicateCalls(ArrayList<ThreadItem> threadItems) {

		int endSequenceIndex = -1;
		int ringCount = 0;
		int callDuration = 0;
		int itemCount = threadItems.size();
		int i = itemCount - 1;

		for (; i >= 0; i--) {
			ThreadItem threadItem = threadItems.get(i);
			boolean hasCallLogFlag = threadItem.isFailed();
			if (hasCallLogFlag) {
				ThreadListItem item = (ThreadListItem) threadItem;
				boolean b = false;
				if (ringCount > 0) {
					b= true;
				} else {
					if (callDuration > 0 && !item.isConnected()) {
						b= true;
					}
					if (item.isConnected()) {
						ringCount++;
					} else {
						callDuration++;
					}
				}
				if (b) {
					threadItems.remove(i);
					// endSequenceIndex starts at -1, so endSequenceIndex+1 equals the number of
					// calls removed.
					endSequenceIndex += 1;
				}
			} else {
				ringCount = 0;
				callDuration = 0;
			}
		}
		callLogCount -= endSequenceIndex+1;
		// For non-initial Backwards loads, call items at the head of the list are also removed.
		if (!loadFlags.value) {
			switch (loadMode) {
			case Backwards:
				while (threadItems.size() > 0) {
					if (threadItems.get(0).isFailed()) {
						threadItems.remove(0);
					} else {
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the list position of the first selectable item holding the given message id; the
	 * caller passes searchLimit.
	 */
	private static int indexOfMatch(ArrayList<ThreadItem> threadItems,
			int targetViewType) {
		int index = -1;
		for (ThreadItem item : threadItems) {
			index++;
			if (item.isSelectable() && item.containsId(targetViewType)) { 
				return index;
			}
		}
		return -1;
	}

}
